package com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.security.context.SecurityContext;

/**
 * Applies a SecurityContext to a message: its user name and password are set on the message
 * context, and the client handlers turn them into a header.
 */
public class WSInvocationManager implements InvocationManager 
{
	/**
	 * The key under which WinkClientHelper and RestClientHelper attach the context.
	 */
	private static final String SECURITY_CONTEXT_KEY = "sharedSecurity.SecurityContext";
	private static final WSInvocationManager instance = new WSInvocationManager();

	private WSInvocationManager(){}

	public static InvocationManager getInstance()
	{
		return instance;
	}

	/**
	 * When securityContext is null, the context attached to the message is applied; with none
	 * attached the message is left as it is.
	 */
	public void runGenericHandlers(MessageContext messageContext, SecurityContext securityContext) throws Exception
	{
		if (securityContext == null) {
			securityContext = (SecurityContext) messageContext.getAdditionalProperty(SECURITY_CONTEXT_KEY);
			if (securityContext == null) {
				return;
			}
		}
		messageContext.setUsername(securityContext.getUserName());
		messageContext.setPassword(securityContext.getPassword());
	}
}
