/*
 * Dispatches an event with no fields, so listeners learn only that it happened. The event module
 * is looked up once to obtain the instance and once more to fire it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMLteStateChangedEvent extends Event {

    public static void fire() {
        ASMLteStateChangedEvent event = API.get(EventModule.class).obtainFreeEvent(ASMLteStateChangedEvent.class);
        API.get(EventModule.class).fireEvent(event);
    }
}
