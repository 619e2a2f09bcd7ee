/*
 * Fills in the hooks of a REST client handler base class: it builds the Basic credential for the
 * Authorization header, runs each message context through one invocation manager shared by every
 * instance, and logs failures before wrapping them.
 */
package com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.generichandlers.wrappers.AbstractRestClientHandler;
import com.hp.sw.bto.ast.security.lwsso.utils.Base64;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.SecurityHandlersException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LWSSORestClientHandler extends AbstractRestClientHandler 
{
	/**
	 * Taken from the manager's getInstance once, when the class loads, and never replaced.
	 */
	private final static InvocationManager invocationManager = WSInvocationManager.getInstance();
	private static final Log logger = LogFactory.getLog(LWSSORestClientHandler.class);
	
	@Override
	protected String getBasicAuthenticationHeader(String username,
			String password) {
		// The colon-joined pair is encoded as a whole, so "alice" and "pw" yield "Basic " and then
		// the Base64 form of "alice:pw".
		String encoded = Base64.encode(username + ":" + password);
		return "Basic " + encoded;
	}

	@Override
	protected void invoke(MessageContext messageContext) throws Exception {
		// The message context is passed through as received, with null as the second argument.
		invocationManager.runGenericHandlers(messageContext , null);
	}

	@Override
	protected String getBasicAuthenticationHeaderName() {
		return "Authorization";
	}

	@Override
    protected void handleException(Exception e) {
		logger.error("Exception occured during the invocation",e);
		// Logs the real exception, then hands the superclass a SecurityHandlersException caused
		// by e.
		super.handleException(new SecurityHandlersException(e));
    }
}
