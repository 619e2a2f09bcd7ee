package com.hp.sw.bto.ast.generichandlers.wrappers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.RuntimeDelegate;

import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientRequest;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.handlers.ClientHandler;
import org.apache.wink.client.handlers.HandlerContext;
import org.apache.wink.client.internal.handlers.ClientRequestImpl;
import org.apache.wink.common.http.HttpStatus;
import org.apache.wink.common.internal.registry.ProvidersRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides support for Microsoft's ASP.Net authentication
 * <p/>
 * It is assumed that the ASP.Net authentication looks like that:
 * <ol>
 * <li>
 * Client calls a server resource, server response with WWW-Authenticate header.
 * </li>
 * <li>
 * Client calls a pre-defined servlet on the server using the authentication
 * server.
 * </li>
 * <li>
 * Client retrieves the authentication assertion from the servlet response. It
 * knows how to use this assertion for future calls.
 * </li>
 * <li>
 * Client resends the original request including the assertion.
 * </li>
 * </ol>
 * This implementation assume the WWW-Authenticate header looks like this:
 * Negotiate ,NTLM realm="alm",CredentialStoreKeys="alm", Basic
 * realm="almServletLogin", CredentialStoreKeys="none"
 * <p/>
 * The above example means that alm servlet (or any other webapp) can be
 * authenticated by using NTLM authentication. On a successful authentication
 * you can retrieve the assertion form calling the URL
 * http://host:port/almServletLogin
 * <p/>
 */
public class APSHandler implements ClientHandler {

    public static final String USER_AGENT = "Wink Client ASPHandler";
    private static final Logger logger = LoggerFactory.getLogger(APSHandler.class);
    private static final RuntimeDelegate delegate = RuntimeDelegate.getInstance();
    private static final RuntimeDelegate.HeaderDelegate<Cookie> cookieHeaderDelegate = delegate.createHeaderDelegate(Cookie.class);

    /**
     * Scheme name searched for in each WWW-Authenticate value, for example NTLM. It must be set
     * before a 401 is handled, because getRealm searches for it.
     */
    private String challenge;
    private AssertionResponseType assertionResponseType;
    /**
     * The last assertion obtained. It is kept on the instance, so every later request through this
     * handler sends it until a processor whose keepAssertion is false clears it.
     */
    private String assertion;
    private String propertyName;
    private AssertionProcessor assertionProcessor;

    /**
     * Sends the request. On a 401 it fetches an assertion from the realm URL and resends once. If
     * the resent request also gets a 401, that response is returned as is, without another
     * attempt.
     */
    public ClientResponse handle(ClientRequest request, HandlerContext context) throws Exception {

        // if we have a valid assertion from previous session send it in this request
        if (assertion != null) {
            logger.debug("Adding assertion to the request.");
            assertionProcessor.addAssertionToRequest(request, assertion);
        }

        // make the actual request
        ClientResponse response = context.doChain(request);

        // get authentication challenge
        if (response.getStatusCode() != HttpStatus.UNAUTHORIZED.getCode()) {
            return response;
        }

        logger.debug("Trying to handle 401 response");

        // retrieve the authentication server REALM
        String realm = getRealm(response);
        if (realm == null) {
            return response;
        }
        logger.debug("Processing realm {}", realm);
        // The 401 body is drained before the realm request goes out. If no assertion is found,
        // this drained response is what the caller gets.
        response.consumeContent();

        assertion = getAssertion(realm, request, context);

        // no assertion could be retrieved, give back the original response
        if (assertion == null) {
            return response;
        }
        logger.debug("Adding assertion to the request.");
        assertionProcessor.addAssertionToRequest(request, assertion);
        // When keepAssertion is false the field is cleared, so the next request goes out bare and
        // has to pass through the 401 round trip again.
        if (!assertionProcessor.keepAssertion()) {
            assertion = null;
        }
        logger.debug("Resending request with assertion");
        return context.doChain(request);
    }

    /**
     * Fetches the assertion from the realm URL with a plain GET. A realm that is not an absolute URL,
     * such as a servlet name, is resolved against the root of the original request's host. Returns
     * null on a non-200 status, a missing Set-Cookie or property, or an unreadable body.
     */
    private String getAssertion(String realm, ClientRequest origRequest, HandlerContext context) throws Exception {
        // request the realm's equivalent servlet with the same authentication
        ClientRequestImpl request = new ClientRequestImpl();
        request.setURI(origRequest.getURI().resolve("/").resolve(new URI(realm)));
        request.setMethod("GET");
        request.getHeaders().add("User-Agent", USER_AGENT);
        // The side request shares the caller's providers registry and client config, so the rest
        // of the chain can process it like the original.
        request.setAttribute(ProvidersRegistry.class, origRequest.getAttribute(ProvidersRegistry.class));
        request.setAttribute(ClientConfig.class, origRequest.getAttribute(ClientConfig.class));

        // all servlet results are assumed to be string
        request.getAttributes().put(ClientRequestImpl.RESPONSE_ENTITY_GENERIC_TYPE, String.class);
        request.getAttributes().put(ClientRequestImpl.RESPONSE_ENTITY_CLASS_TYPE, String.class);

        // we expect to get an assertion
        ClientResponse clientResponse = context.doChain(request);
        if (clientResponse.getStatusCode() != HttpStatus.OK.getCode()) {
            logger.warn("Got status {}. Cannot retrieve the assertion.", clientResponse.getStatusCode());
            clientResponse.consumeContent();
            return null;
        }
        // Only the first Set-Cookie value is used. Any further cookies in the response are
        // ignored.
        if (assertionResponseType == AssertionResponseType.COOKIE) {
            String setCookie = clientResponse.getHeaders().getFirst("Set-Cookie");
            if (setCookie == null) {
                logger.warn("Set-Cookie was not found.");
                return null;
            }
            clientResponse.consumeContent();
            return setCookie;
        } else if (assertionResponseType == AssertionResponseType.BODY_PROPERTY) {
            InputStream is = clientResponse.getEntity(InputStream.class);
            Properties props = new Properties();
            try {
                // The body is parsed as java.util.Properties, that is key=value lines, and
                // propertyName picks the value.
                props.load(is);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                return null;
            }
            String property = props.getProperty(propertyName);
            if (property == null) {
                logger.warn("Property {} was not found.", propertyName);
                return null;
            }
            return property;
        } else {
            // Reached when assertionResponseType was never set, so the type must be configured
            // before use.
            throw new WebApplicationException();
        }

    }

    /**
     * Extracts the quoted realm value that follows the configured challenge. Example: in Negotiate
     * ,NTLM realm="alm",CredentialStoreKeys="alm" with challenge NTLM, the text after "NTLM " is
     * searched and alm is returned. Returns null when the header, the challenge or realm= is
     * absent.
     */
    private String getRealm(ClientResponse response) {
        String authenticate = null;
        int index = -1;
        MultivaluedMap<String, String> headers = response.getHeaders();
        if (!headers.containsKey("WWW-Authenticate")) {
            logger.warn("Could not find WWW-Authenticate header.");
            return null;
        }
        List<String> authenticateHeaders = headers.get("WWW-Authenticate");
        // The first header value containing the challenge wins, and later values are not examined.
        for (Iterator<String> iterator = authenticateHeaders.iterator(); iterator.hasNext();) {
            authenticate = iterator.next();
            index = authenticate.indexOf(challenge);
            if (index >= 0) {
                break;
            }
        }
        if (index < 0) {
            logger.warn("Challenge '{}' was not found.", challenge);
            return null;
        }

        // Skips the challenge plus one separator character, normally the space before the
        // parameters. A challenge with no parameters leaves nothing to search.
        String authparam = authenticate.substring(Math.min(index + challenge.length() + 1, authenticate.length()));
        index = authparam.indexOf("realm=");
        if (index < 0) {
            logger.warn("Realm was not found.");
            return null;
        }
        String realm = authparam.substring(index + "realm=".length());
        // Expects the value in double quotes. The opening quote is dropped and the text up to the
        // next quote is kept.
        realm = realm.substring(1, realm.indexOf('"', 1));
        return realm;
    }

    /**
     * @param challenge
     *            the challenge to set
     */
    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    /**
     * @return the challenge
     */
    public String getChallenge() {
        return challenge;
    }

    /**
     * @param assertionType
     *            the assertionType to set
     */
    public void setAssertionType(AssertionResponseType assertionType) {
        this.assertionResponseType = assertionType;
    }

    /**
     * @return the assertionType
     */
    public AssertionResponseType getAssertionType() {
        return assertionResponseType;
    }

    /**
     * @param propertyName
     *            the propertyName to set
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * @return the propertyName
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param assertionProcessor
     *            the assertionProcessor to set
     */
    public void setAssertionProcessor(AssertionProcessor assertionProcessor) {
        this.assertionProcessor = assertionProcessor;
    }

    public void setCookieAssertionProcessor(final String cookieName, final boolean keepAssertion) {
        this.assertionProcessor = new AssertionProcessor() {

            // Appends to an existing Cookie list rather than replacing it, so cookies set earlier
            // on the request are still sent. Only an earlier cookieName cookie, such as a stale
            // assertion, is dropped.
            public void addAssertionToRequest(ClientRequest request, String assertion) {
                List<String> cookies = request.getHeaders().get("Cookie");
                if (cookies == null) {
                    request.getHeaders().putSingle("Cookie", assertion);
                } else {
                    for (Iterator<String> iterator = cookies.iterator(); iterator.hasNext();) {
                        if (iterator.next().startsWith(cookieName + '=')) {
                            iterator.remove();
                        }
                    }
                    cookies.add(assertion);
                }
            }

            public boolean keepAssertion() {
                return keepAssertion;
            }

        };
    }

    public void setHeaderAssertionProcessor(final String headerName) {
        this.assertionProcessor = new AssertionProcessor() {

            public void addAssertionToRequest(ClientRequest request, String assertion) {
                // Replaces any existing value of the header. This processor always keeps the
                // assertion for later requests.
                request.getHeaders().putSingle(headerName, assertion);
            }

            public boolean keepAssertion() {
                return true;
            }

        };
    }

    /**
     * @return the assertionProcessor
     */
    public AssertionProcessor getAssertionProcessor() {
        return assertionProcessor;
    }

    /**
     * Strategy for attaching an assertion to a request and for deciding whether handle keeps the
     * assertion for later calls.
     */
    public static interface AssertionProcessor {
        void addAssertionToRequest(ClientRequest request, String assertion);

        boolean keepAssertion();
    }

    public static enum AssertionResponseType {
        COOKIE,
        BODY_PROPERTY;
    }

}
