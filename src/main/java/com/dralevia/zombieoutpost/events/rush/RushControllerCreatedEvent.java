/*
 * Fires an event that carries only a rush event id string, taken from the shared event module and
 * read back through getEventId.
 */
package com.dralevia.zombieoutpost.events.rush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class RushControllerCreatedEvent extends Event {

    private String eventId;
    public String getEventId() {
        return eventId;
    }

    public static void fire(String eventId) {
        EventModule eventModule = API.get(EventModule.class);
        RushControllerCreatedEvent event = eventModule.obtainFreeEvent(RushControllerCreatedEvent.class);
        // Set before firing, so listeners see this id and no other field.
        event.eventId = eventId;
        eventModule.fireEvent(event);
    }

}
