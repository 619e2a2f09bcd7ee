/*
 * Applies the generic handler model during the request-header phase. handleRequestHeaders wraps
 * the RequestContext in a MessageContextImpl, logs it when debug is on, calls the subclass's
 * invoke, then sets a basic-authentication header if credentials were set. Header, cookie and URL
 * calls on the context go straight to the RequestContext, and the invocation context's entries are
 * handed to the message context as additional properties.
 */
package com.hp.sw.bto.ast.generichandlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.EngineType;
import com.hp.sw.bto.ast.generichandlers.GenericHandlerInvocationException;
import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.generichandlers.RestClientMessageContext;
import com.hp.sw.bto.ast.generichandlers.invokers.Direction;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.client.handlers.PhaseAwareHandler;
import org.hp.symphony.rest.client.handlers.RequestContext;

public abstract class AbstractRestClientHandler extends PhaseAwareHandler {

    private static final Log logger = LogFactory.getLog(AbstractRestClientHandler.class);

    @Override
    public void handleRequestHeaders(RequestContext requestContext) {
        try {
            MessageContextImpl messageContextImpl = new MessageContextImpl(requestContext);
            if (logger.isDebugEnabled()) {
                messageContextImpl.log();
            }
            invoke(messageContextImpl);
            messageContextImpl.analyzeChanges();
        } catch (Exception e) {
            // The default rethrows, so a failed invoke ends header handling with an exception; an
            // override that returns lets processing go on with whatever invoke had already set.
            handleException(e);
        }
    }

    protected void handleException(Exception e) {
        logger.error(e.getMessage(), e);
        throw new GenericHandlerInvocationException(e);
    }

    protected abstract void invoke(MessageContext messageContext) throws Exception;

    protected abstract String getBasicAuthenticationHeader(String userName, String password);

    protected abstract String getBasicAuthenticationHeaderName();

    private class MessageContextImpl extends BaseMessageContext implements RestClientMessageContext {

        private RequestContext context;

        public MessageContextImpl(RequestContext requestContext) {
            this.context = requestContext;
            this.direction = Direction.outbound;
            this.service = requestContext.getUrl().getPath();
            additionalPropertiesPutAll(requestContext.getInvocationContext().getAll());
        }

        private void analyzeChanges() {
            // Either credential alone triggers the header, so the other may reach
            // getBasicAuthenticationHeader as null.
            if (username != null || password != null) {
                String basicAuthenticationHeader = getBasicAuthenticationHeader(username, password);
                context.setHeader(getBasicAuthenticationHeaderName(), basicAuthenticationHeader);
            }
        }

        public void setHeader(String header, String value) {
            context.setHeader(header, value);
        }

        public void addCookie(String cookieName, String cookieValue) {
            // The cookie goes over as one name=value string; for example, name sid and value 42
            // give sid=42.
            context.setCookie(cookieName + '=' + cookieValue);
        }

        public EngineType getEngineType() {
            return EngineType.REST;
        }

        public URL getUrl() {
            return context.getUrl();
        }

        public void setUrl(URL url) {
            context.setUrl(url);
        }
    }

}
