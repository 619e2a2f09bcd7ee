/*
 * Sends one request through each of three client handlers to a local SecuredServer and prints the
 * outcome. The Wink handler carries attached credentials, the APS handler logs in at the
 * challenge's realm after a 401, and the REST client handler is called directly on a request
 * context.
 */
package com.hp.sw.bto.ast;

import com.hp.sw.bto.ast.generichandlers.wrappers.APSHandler;
import com.hp.sw.bto.ast.security.context.SecurityContext;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.helpers.RestClientHelper;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.helpers.WinkClientHelper;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers.LWSSORestClientHandler;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers.LWSSOWinkClientHandler;

import java.net.URL;

import org.apache.wink.client.ClientConfig;
import org.apache.wink.client.ClientResponse;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;
import org.hp.symphony.rest.client.ClientContext;
import org.hp.symphony.rest.client.handlers.RequestContext;

import securedserver.SecuredServer;

/**
 * Sends a request through each kind of handler to the secured-server stand-in and prints what came
 * back.
 */
public class SecurityHandlersExample {

    public static void main(String[] args) throws Exception {
        SecuredServer server = new SecuredServer();
        try {
            RestClient lwssoClient = new RestClient(new ClientConfig().handlers(new LWSSOWinkClientHandler()));
            // The helper attaches the context to the resource, where the Wink handler picks it up
            // and turns it into a Basic Authorization header.
            Resource resource = WinkClientHelper.addSecurityContextToResource(new SecurityContext("demo", "s3cret"),
                    lwssoClient.resource(server.getProtectedUrl()));
            print("LWSSOWinkClientHandler", resource.get());

            APSHandler apsHandler = new APSHandler();
            // The server's default challenge lists Negotiate and NTLM with its login URL as realm,
            // so asking for NTLM lets the handler log in there.
            apsHandler.setChallenge("NTLM");
            apsHandler.setAssertionType(APSHandler.AssertionResponseType.COOKIE);
            // The session cookie that the login URL gives out is kept and sent back, so the echoed
            // body shows it under Cookie.
            apsHandler.setCookieAssertionProcessor(SecuredServer.SESSION_NAME, true);
            RestClient apsClient = new RestClient(new ClientConfig().handlers(apsHandler));
            print("APSHandler", apsClient.resource(server.getProtectedUrl()).get());

            ClientContext clientContext = new ClientContext();
            RestClientHelper.addSecurityContextToClientContext(new SecurityContext("demo", "s3cret"), clientContext);
            RequestContext requestContext = new RequestContext(new URL(server.getProtectedUrl()), clientContext);
            // The handler is called directly instead of through a client, so nothing is sent and
            // only the header it set can be shown.
            new LWSSORestClientHandler().handleRequestHeaders(requestContext);
            System.out.println("LWSSORestClientHandler: request header Authorization: "
                    + requestContext.getHeader("Authorization"));
        } finally {
            // Runs in finally so the listener stops even when one of the requests above throws.
            server.stop();
        }
    }

    private static void print(String handler, ClientResponse response) {
        // The body is read as text: on 200 it echoes the Authorization and Cookie headers, and on
        // 401 it is empty.
        System.out.println(handler + ": " + response.getStatusCode() + "\n" + response.getEntity(String.class));
    }
}
