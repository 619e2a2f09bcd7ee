package com.hp.sw.bto.ast.generichandlers;

/**
 * What a security handler sees of a message: the properties that came with it, and the
 * credentials that the handler sets on it.
 */
public interface MessageContext {

    /**
     * @return the additional property of that name, or null when the message has none
     */
    Object getAdditionalProperty(String name);

    void setUsername(String username);

    void setPassword(String password);
}
