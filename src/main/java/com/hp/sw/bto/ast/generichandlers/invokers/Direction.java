package com.hp.sw.bto.ast.generichandlers.invokers;

/**
 * The way a message travels.
 */
public enum Direction {
    outbound;
}
