/*
 * Marks a specialization as accepted. fire() takes an instance from the event module instead of
 * constructing one and fires it straight away, with no payload.
 */
package com.dralevia.zombieoutpost.specialization.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SpecializationAcceptEvent extends Event {
    public static void fire() {
        SpecializationAcceptEvent event = API.get(EventModule.class).obtainFreeEvent(SpecializationAcceptEvent.class);
        API.get(EventModule.class).fireEvent(event);
    }
}
