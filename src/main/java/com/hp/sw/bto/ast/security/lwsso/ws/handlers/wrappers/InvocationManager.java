package com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.security.context.SecurityContext;

/**
 * Runs the security handlers on a message.
 */
public interface InvocationManager 
{
	/**
	 * @param securityContext
	 *            the context to apply, or null to apply the one attached to the message
	 */
	void runGenericHandlers(MessageContext messageContext, SecurityContext securityContext) throws Exception;
}
