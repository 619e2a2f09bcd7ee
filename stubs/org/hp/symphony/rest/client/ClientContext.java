/*
 * Stand-in for the REST client's ClientContext, which no registry serves: it holds only the members
 * that this library calls.
 */
package org.hp.symphony.rest.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Named values that a request is made with.
 */
public class ClientContext {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getAll() {
        return Collections.unmodifiableMap(values);
    }
}
