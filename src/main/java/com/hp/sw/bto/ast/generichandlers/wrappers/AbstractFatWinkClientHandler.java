/*
 * Runs a subclass's generic handler logic on each outgoing Wink client request before passing it
 * on. handle wraps the request in a MessageContextImpl, logs it when debug logging is on, and
 * calls invoke. It then turns any credentials invoke set into a basic-authentication header and
 * continues the chain. Header, cookie and URL changes go straight onto the wrapped request, so
 * they apply even before invoke returns.
 */
package com.hp.sw.bto.ast.generichandlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.EngineType;
import com.hp.sw.bto.ast.generichandlers.GenericHandlerInvocationException;
import com.hp.sw.bto.ast.generichandlers.GenericHandlerRuntimeException;
import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.generichandlers.RestClientMessageContext;
import com.hp.sw.bto.ast.generichandlers.invokers.Direction;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.client.ClientRequest;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.handlers.ClientHandler;
import org.apache.wink.client.handlers.HandlerContext;

public abstract class AbstractFatWinkClientHandler implements ClientHandler {

    private static final Log logger = LogFactory.getLog(AbstractFatWinkClientHandler.class);

    public ClientResponse handle(ClientRequest request, HandlerContext context) throws Exception {
        try {
            MessageContextImpl messageContextImpl = new MessageContextImpl(request);
            if (logger.isDebugEnabled()) {
                messageContextImpl.log();
            }
            // If invoke throws, analyzeChanges is skipped, but any header, cookie or URL it
            // already set stays on the request.
            invoke(messageContextImpl);
            messageContextImpl.analyzeChanges();
        } catch (Exception e) {
            handleException(e);
        }
        // Reached when nothing escaped the try block, or when an overriding handleException
        // returned normally; the possibly half-edited request is then still sent.
        return context.doChain(request);
    }

    /**
     * Wraps any failure, including a GenericHandlerRuntimeException from getUrl or setUrl, in a
     * GenericHandlerInvocationException, so the request is not sent down the chain.
     */
    protected void handleException(Exception e) {
        logger.error(e.getMessage(), e);
        throw new GenericHandlerInvocationException(e);
    }

    protected abstract void invoke(MessageContext messageContext) throws Exception;

    protected abstract String getBasicAuthenticationHeader(String userName, String password);

    protected abstract String getBasicAuthenticationHeaderName();

    private class MessageContextImpl extends BaseMessageContext implements RestClientMessageContext {
        private final ClientRequest request;

        public MessageContextImpl(ClientRequest request) {
            this.request = request;
            this.direction = Direction.outbound;
            this.service = request.getURI().getPath();
            additionalPropertiesPutAll(request.getAttributes());
        }

        private void analyzeChanges() {
            // Either credential alone is enough, so getBasicAuthenticationHeader may get one null
            // argument; putSingle replaces any value already under that header name.
            if (username != null || password != null) {
                String basicAuthenticationHeader = getBasicAuthenticationHeader(username, password);
                request.getHeaders().putSingle(getBasicAuthenticationHeaderName(),
                        basicAuthenticationHeader);
            }
        }

        public void setHeader(String header, String value) {
            // Appends, so a header that already has values keeps them and gains the new one as
            // well.
            request.getHeaders().add(header, value);
        }

        public void addCookie(String cookieName, String cookieValue) {
            request.getHeaders().add("Cookie", cookieName + '=' + cookieValue);
        }

        public EngineType getEngineType() {
            return EngineType.REST;
        }

        public URL getUrl() {
            try {
                return request.getURI().toURL();
            } catch (MalformedURLException e) {
                throw new GenericHandlerRuntimeException(e);
            }
        }

        public void setUrl(URL url) {
            try {
                // A URL whose text is not a legal URI, such as one with an unencoded space, fails
                // here and surfaces as an unchecked exception.
                request.setURI(url.toURI());
            } catch (URISyntaxException e) {
                throw new GenericHandlerRuntimeException(e);
            }
        }

    }
}
