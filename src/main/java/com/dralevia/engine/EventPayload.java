/*
 * Holds an event name and a string-keyed map of parameters; the no-argument constructor leaves the
 * name null and lets Json build instances when FileBackedEventStore reads events back.
 */
package com.dralevia.engine;

import com.badlogic.gdx.utils.ObjectMap;

public class EventPayload {
    private String eventName;
    private ObjectMap<String, Object> params = new ObjectMap<>();

    public String getEventName() {
        return eventName;
    }

    public EventPayload() {

    }

    public EventPayload(String eventName) {
        this.eventName = eventName;
    }

    public ObjectMap<String, Object> getParams() {
        return params;
    }

    public void putValue(String key, Object value) {
        params.put(key, value);
    }
}
