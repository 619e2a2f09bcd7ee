package com.hp.sw.bto.ast.generichandlers;

/**
 * Unchecked wrapper of a failure inside a message context.
 */
public class GenericHandlerRuntimeException extends RuntimeException {

    public GenericHandlerRuntimeException(Throwable cause) {
        super(cause);
    }
}
