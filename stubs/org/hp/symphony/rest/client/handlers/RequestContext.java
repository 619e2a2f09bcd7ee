/*
 * Stand-in for the REST client's RequestContext, which no registry serves: it holds only the
 * members that this library and its callers use.
 */
package org.hp.symphony.rest.client.handlers;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.hp.symphony.rest.client.ClientContext;

/**
 * One outgoing request: its URL, its headers, its cookie and the client context it is made with.
 */
public class RequestContext {

    private URL url;
    private final ClientContext invocationContext;
    private final Map<String, String> headers = new HashMap<String, String>();

    public RequestContext(URL url, ClientContext invocationContext) {
        this.url = url;
        this.invocationContext = invocationContext;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Replaces any value the header had.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    /**
     * The cookie goes out as the request's Cookie header.
     */
    public void setCookie(String cookie) {
        headers.put("Cookie", cookie);
    }

    public ClientContext getInvocationContext() {
        return invocationContext;
    }
}
