/*
 * Signals a single specialization stat reroll. fire() takes an instance from the event module and
 * fires it, which also triggers DitchedTicketsManager's offer check.
 */
package com.dralevia.zombieoutpost.specialization.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SpecializationRerollStatEvent extends Event {
    public static void fire() {
        SpecializationRerollStatEvent event = API.get(EventModule.class).obtainFreeEvent(SpecializationRerollStatEvent.class);
        API.get(EventModule.class).fireEvent(event);
    }
}
