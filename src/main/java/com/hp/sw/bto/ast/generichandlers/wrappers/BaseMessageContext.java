package com.hp.sw.bto.ast.generichandlers.wrappers;

import com.hp.sw.bto.ast.generichandlers.MessageContext;
import com.hp.sw.bto.ast.generichandlers.invokers.Direction;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds what the message contexts of the client handlers share: the direction, the service, the
 * credentials set by the handlers and the request's additional properties.
 */
public abstract class BaseMessageContext implements MessageContext {

    private static final Log logger = LogFactory.getLog(BaseMessageContext.class);

    protected Direction direction;
    protected String service;
    protected String username;
    protected String password;
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    protected void additionalPropertiesPutAll(Map<String, ?> properties) {
        additionalProperties.putAll(properties);
    }

    public Object getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Writes the context to the debug log. The password is left out.
     */
    protected void log() {
        logger.debug("Message context: direction=" + direction + ", service=" + service + ", username="
                + username + ", additional properties=" + additionalProperties.keySet());
    }
}
