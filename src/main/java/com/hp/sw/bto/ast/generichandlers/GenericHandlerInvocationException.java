package com.hp.sw.bto.ast.generichandlers;

/**
 * Thrown when running the generic handlers on a message failed.
 */
public class GenericHandlerInvocationException extends RuntimeException {

    public GenericHandlerInvocationException(Throwable cause) {
        super(cause);
    }
}
