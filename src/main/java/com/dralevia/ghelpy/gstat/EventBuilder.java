/*
 * Fluent builder for an Event's name and params. Params from addParam go into a lazily created map
 * that build installs on the event. An addParams call made before any addParam hands the caller's
 * own map to the event instead of copying it. build returns the same Event object each time.
 */
package com.dralevia.ghelpy.gstat;

import com.dralevia.ghelpy.model.Event;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {

    private final Event event;
    private Map<String, Object> params;


    public EventBuilder() {
        event = new Event();
        event.setParams(new HashMap<String, Object>());
    }

    private Map<String, Object> getParams() {
        if(params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public EventBuilder name(final String name) {
        event.setName(name);
        return this;
    }

    public EventBuilder addParam(final String key, final Object value) {
        getParams().put(key, value);
        return this;
    }

    public EventBuilder addParams(final Map<String, Object> newParams) {
        if(params == null) {
            event.setParams(newParams);
        } else {
            getParams().putAll(newParams);
        }
        return this;
    }


    public Event build() {
        if(params != null) {
            event.setParams(params);
        }
        return event;
    }


}
