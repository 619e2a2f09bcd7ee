/*
 * Fills in the hooks of a Wink client handler base class, supplying the Authorization header name
 * and a Basic credential and running each message context through a single invocation manager
 * shared by all instances.
 */
package com.hp.sw.bto.ast.security.lwsso.ws.handlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.generichandlers.wrappers.AbstractWinkClientHandler;
import com.hp.sw.bto.ast.security.lwsso.utils.Base64;
import com.hp.sw.bto.ast.security.lwsso.ws.handlers.SecurityHandlersException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LWSSOWinkClientHandler extends AbstractWinkClientHandler 
{
	/**
	 * Fetched once when the class loads, so every instance uses the same manager.
	 */
	private final static InvocationManager invocationManager = WSInvocationManager.getInstance();
	private static final Log logger = LogFactory.getLog(LWSSOWinkClientHandler.class);
	
	@Override
	protected String getBasicAuthenticationHeader(String username,
			String password) 
	{
		// Encodes the username, a colon and the password as one string: "alice" and "pw" become
		// "Basic " followed by the Base64 of "alice:pw".
		String encoded = Base64.encode(username + ":" + password);
		return "Basic " + encoded;
	}
	
	@Override
	protected void invoke(MessageContext messageContext) throws Exception 
	{
		invocationManager.runGenericHandlers(messageContext , null);
	}

	@Override
	protected String getBasicAuthenticationHeaderName() 
	{
		return "Authorization";
	}
	
    @Override
    protected void handleException(Exception e) 
    {
    	// Logging here keeps the original exception and its stack trace, ahead of the wrapping
    	// below.
    	logger.error("Exception occured during the invocation",e);
		// The superclass receives a SecurityHandlersException caused by e.
		super.handleException(new SecurityHandlersException(e));
    }
}
