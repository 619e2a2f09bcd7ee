package com.hp.sw.bto.ast.generichandlers;

/**
 * The kind of engine that carries a message.
 */
public enum EngineType {
    REST;
}
