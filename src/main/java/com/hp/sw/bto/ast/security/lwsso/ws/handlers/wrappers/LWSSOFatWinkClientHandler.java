/*
 * Fills in the hooks of a Wink client handler base class, supplying an HTTP Basic credential for
 * the Authorization header and sending each message context through one invocation manager shared
 * by every instance.
 */
package com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.generichandlers.wrappers.AbstractFatWinkClientHandler;
import com.hp.sw.bto.ast.security.lwsso.utils.Base64;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.SecurityHandlersException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LWSSOFatWinkClientHandler extends AbstractFatWinkClientHandler 
{
	/**
	 * Obtained once, at class load, so all instances and threads share this one manager.
	 */
	private final static InvocationManager invocationManager = WSInvocationManager.getInstance();
	private static final Log logger = LogFactory.getLog(LWSSOFatWinkClientHandler.class);

	@Override
	protected String getBasicAuthenticationHeader(String username,
			String password) {
		// Username and password are joined with a colon before encoding, so "alice" and "pw" give
		// "Basic " plus the Base64 form of "alice:pw".
		String encoded = Base64.encode(username + ":" + password);
		return "Basic " + encoded;
	}

	@Override
	protected void invoke(MessageContext messageContext) throws Exception {
		// The second argument is always null in this handler.
		invocationManager.runGenericHandlers(messageContext , null);
	}

	@Override
	protected String getBasicAuthenticationHeaderName() {
		return "Authorization";
	}
	
	@Override
    protected void handleException(Exception e) {
		logger.error("Exception occured during the invocation",e);
		// What reaches the superclass is a new SecurityHandlersException caused by e.
		super.handleException(new SecurityHandlersException(e));
    }
}
