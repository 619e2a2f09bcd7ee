/*
 * Stand-in for the REST client's PhaseAwareHandler, which no registry serves: it holds only the
 * phase that this library overrides.
 */
package org.hp.symphony.rest.client.handlers;

/**
 * A request handler that the client calls at each phase of a request.
 */
public abstract class PhaseAwareHandler {

    /**
     * Called before the request's headers go out. Does nothing unless overridden.
     */
    public void handleRequestHeaders(RequestContext requestContext) {
    }
}
