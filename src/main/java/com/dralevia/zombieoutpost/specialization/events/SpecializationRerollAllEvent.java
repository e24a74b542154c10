/*
 * Signals a reroll of all specialization stats. fire() takes an instance from the event module and
 * fires it, which makes DitchedTicketsManager check its offer.
 */
package com.dralevia.zombieoutpost.specialization.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SpecializationRerollAllEvent extends Event {
    public static void fire() {
        SpecializationRerollAllEvent event = API.get(EventModule.class).obtainFreeEvent(SpecializationRerollAllEvent.class);
        API.get(EventModule.class).fireEvent(event);
    }
}
