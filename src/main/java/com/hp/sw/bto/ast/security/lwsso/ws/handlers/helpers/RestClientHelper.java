package com.hp.sw.bto.ast.security.lwsso.ws.handlers.helpers;

import com.hp.sw.bto.ast.security.context.SecurityContext;

import org.hp.symphony.rest.client.ClientContext;

/**
 * This class is a helper class that enables interaction with the Rest secured web services
 */
public class RestClientHelper {

	private RestClientHelper(){}
	
	/**
	 * Stores the context under a fixed key; whatever reads it from the client context must use
	 * this exact string.
	 */
	public static void addSecurityContextToClientContext(SecurityContext securityContext, ClientContext clientContext)
	{
		clientContext.put("sharedSecurity.SecurityContext",securityContext);
	}
}
