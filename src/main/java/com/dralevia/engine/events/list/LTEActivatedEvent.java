/*
 * Pooled event: fire takes a free instance from EventModule, sets its name and fires it, and reset
 * clears the name before reuse.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when a limited-time event becomes active, with the name of its descriptor.
 */
public class LTEActivatedEvent extends Event {

    private String name;

    public String getName() {
        return name;
    }

    public static void fire(String name) {
        EventModule eventModule = API.get(EventModule.class);
        // Takes a pooled instance instead of calling new, which is why reset must clear name.
        LTEActivatedEvent event = eventModule.obtainFreeEvent(LTEActivatedEvent.class);
        event.name = name;
        eventModule.fireEvent(event);
    }

    @Override
    public void reset() {
        super.reset();
        name = null;
    }
}
