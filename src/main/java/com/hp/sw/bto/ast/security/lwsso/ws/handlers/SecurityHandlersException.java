package com.hp.sw.bto.ast.security.lwsso.ws.handlers;

/**
 * Thrown when the security handlers could not be run on a message.
 */
public class SecurityHandlersException extends Exception {

	public SecurityHandlersException(Throwable cause)
	{
		super(cause);
	}
}
