/*
 * Tests the LWSSO and APS client handlers against a SecuredServer that is started before and
 * stopped after each test, so its login and request counters start at zero for each test. The
 * LWSSO tests check that attached credentials reach the server as a Basic Authorization header and
 * that a wrong object under the context key stops the request. The APS tests check when the
 * handler logs in at the challenge's realm, whether it keeps the session, and when it gives up.
 */
package com.hp.sw.bto.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.sw.bto.ast.generichandlers.GenericHandlerInvocationException;
import com.hp.sw.bto.ast.generichandlers.wrappers.APSHandler;
import com.hp.sw.bto.ast.security.context.SecurityContext;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.SecurityHandlersException;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.helpers.RestClientHelper;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.helpers.WinkClientHelper;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers.LWSSOFatWinkClientHandler;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers.LWSSORestClientHandler;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers.LWSSOWinkClientHandler;

import java.net.URL;

import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.ClientRuntimeException;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;
import org.apache.wink.client.handlers.ClientHandler;
import org.hp.symphony.rest.client.ClientContext;
import org.hp.symphony.rest.client.handlers.RequestContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import securedserver.SecuredServer;

/**
 * Each handler against the secured-server stand-in.
 */
public class SecurityHandlersTest {

    /**
     * This is the line the server echoes in its 200 body for this Authorization value, and the
     * REST client test rebuilds the same line from the header it set.
     */
    private static final String DEMO_AUTHORIZATION = "Authorization: Basic ZGVtbzpzM2NyZXQ=";

    private SecuredServer server;

    @Before
    public void startServer() throws Exception {
        server = new SecuredServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each call builds a new RestClient that holds only the given handler and is aimed at the
     * protected path.
     */
    private Resource resource(ClientHandler handler) {
        return new RestClient(new ClientConfig().handlers(handler)).resource(server.getProtectedUrl());
    }

    /**
     * Shared by the Wink handler tests: it attaches the demo credentials, then requires a 200 and
     * the expected Authorization line in the echoed body.
     */
    private void assertSendsDemoAuthorization(ClientHandler handler) {
        Resource resource = WinkClientHelper.addSecurityContextToResource(new SecurityContext("demo", "s3cret"),
                resource(handler));
        ClientResponse response = resource.get();
        assertEquals(200, response.getStatusCode());
        assertTrue(response.getEntity(String.class).contains(DEMO_AUTHORIZATION));
    }

    // LWSSO handlers

    @Test
    public void winkHandlerSendsAttachedCredentialsAsBasicAuthorization() {
        assertSendsDemoAuthorization(new LWSSOWinkClientHandler());
    }

    @Test
    public void fatWinkHandlerSendsAttachedCredentialsAsBasicAuthorization() {
        assertSendsDemoAuthorization(new LWSSOFatWinkClientHandler());
    }

    @Test
    public void restClientHandlerSetsBasicAuthorizationHeader() throws Exception {
        ClientContext clientContext = new ClientContext();
        RestClientHelper.addSecurityContextToClientContext(new SecurityContext("demo", "s3cret"), clientContext);
        // No request is sent here: the handler is called directly, and the header it set is read
        // back from the request context.
        RequestContext requestContext = new RequestContext(new URL(server.getProtectedUrl()), clientContext);
        new LWSSORestClientHandler().handleRequestHeaders(requestContext);
        assertEquals(DEMO_AUTHORIZATION, "Authorization: " + requestContext.getHeader("Authorization"));
    }

    @Test
    public void winkHandlerSendsRequestBareWithoutSecurityContext() {
        // With no context attached, WSInvocationManager returns without setting credentials, so
        // the request goes out bare and gets the server's 401.
        assertEquals(401, resource(new LWSSOWinkClientHandler()).get().getStatusCode());
    }

    @Test
    public void winkHandlerStopsRequestWhenKeyHoldsAnotherObject() {
        // This is the key that WSInvocationManager reads. A String under it fails the cast to
        // SecurityContext, and the test expects that failure to surface wrapped twice.
        Resource resource = resource(new LWSSOWinkClientHandler()).attribute("sharedSecurity.SecurityContext",
                "not a context");
        try {
            resource.get();
            fail("the request should fail");
        } catch (ClientRuntimeException e) {
            assertTrue(e.getCause() instanceof GenericHandlerInvocationException);
            assertTrue(e.getCause().getCause() instanceof SecurityHandlersException);
        }
        // Zero shows the failure stopped the request before it reached the server.
        assertEquals(0, server.getProtectedRequestCount());
    }

    // APSHandler

    private static APSHandler apsHandler(String challenge, APSHandler.AssertionResponseType type) {
        APSHandler handler = new APSHandler();
        handler.setChallenge(challenge);
        handler.setAssertionType(type);
        return handler;
    }

    @Test
    public void cookieAssertionIsFetchedOnceAndKept() {
        APSHandler handler = apsHandler("NTLM", APSHandler.AssertionResponseType.COOKIE);
        // True asks the handler to keep the session cookie between requests; the next test passes
        // false.
        handler.setCookieAssertionProcessor(SecuredServer.SESSION_NAME, true);
        Resource resource = resource(handler);
        assertEquals(200, resource.get().getStatusCode());
        assertEquals(1, server.getLoginCount());
        assertEquals(200, resource.get().getStatusCode());
        assertEquals(1, server.getLoginCount());
        // Two gets with one login make three protected requests: the extra one is the first get's
        // bare attempt, which is answered 401 before the handler logs in.
        assertEquals(3, server.getProtectedRequestCount());
    }

    @Test
    public void cookieAssertionNotKeptLogsInAgain() {
        APSHandler handler = apsHandler("NTLM", APSHandler.AssertionResponseType.COOKIE);
        handler.setCookieAssertionProcessor(SecuredServer.SESSION_NAME, false);
        Resource resource = resource(handler);
        assertEquals(200, resource.get().getStatusCode());
        assertEquals(200, resource.get().getStatusCode());
        // Without a kept cookie, each get logs in again, so two gets make two logins.
        assertEquals(2, server.getLoginCount());
    }

    /**
     * The header processor sends no cookie, so the 200 shows the session reached the server in the
     * header.
     */
    @Test
    public void bodyPropertyAssertionIsSentInHeader() {
        APSHandler handler = apsHandler("NTLM", APSHandler.AssertionResponseType.BODY_PROPERTY);
        handler.setPropertyName(SecuredServer.SESSION_NAME);
        // The server accepts a header whose value is the session alone, so X-Session can carry it
        // without a cookie.
        handler.setHeaderAssertionProcessor("X-Session");
        assertEquals(200, resource(handler).get().getStatusCode());
    }

    /**
     * A realm that names a servlet, as in the documented header, is fetched from the request's host.
     */
    @Test
    public void realmNamingServletIsFetchedFromRequestHost() {
        // Here the realm is only a servlet name, not the full login URL that the server puts there
        // by default.
        server.setAuthenticate("Negotiate ,NTLM realm=\"login\",CredentialStoreKeys=\"alm\"");
        APSHandler handler = apsHandler("NTLM", APSHandler.AssertionResponseType.COOKIE);
        handler.setCookieAssertionProcessor(SecuredServer.SESSION_NAME, true);
        assertEquals(200, resource(handler).get().getStatusCode());
    }

    @Test
    public void callerGetsUnauthorizedWhenNoAssertionCanBeHad() {
        // Kerberos matches no scheme in the server's challenge, so the handler never reaches the
        // login URL.
        APSHandler otherChallenge = apsHandler("Kerberos", APSHandler.AssertionResponseType.COOKIE);
        otherChallenge.setCookieAssertionProcessor(SecuredServer.SESSION_NAME, true);
        assertEquals(401, resource(otherChallenge).get().getStatusCode());
        assertEquals(0, server.getLoginCount());

        APSHandler missingProperty = apsHandler("NTLM", APSHandler.AssertionResponseType.BODY_PROPERTY);
        // The login body holds only SESSION=value, so no property named MISSING is found and the
        // retry never happens.
        missingProperty.setPropertyName("MISSING");
        missingProperty.setHeaderAssertionProcessor("X-Session");
        assertEquals(401, resource(missingProperty).get().getStatusCode());

        // A challenge of NTLM alone names no realm, which leaves no login URL to fetch an
        // assertion from.
        server.setAuthenticate("NTLM");
        assertEquals(401, resource(missingProperty).get().getStatusCode());
    }
}
