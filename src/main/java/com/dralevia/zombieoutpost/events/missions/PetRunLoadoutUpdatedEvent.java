/*
 * Carries no data. fire() takes an event of this type from the EventModule and fires it, so
 * listeners act on the type alone.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetRunLoadoutUpdatedEvent extends Event {

    public static void fire() {
        EventModule eventModule = API.get(EventModule.class);
        final PetRunLoadoutUpdatedEvent event = eventModule.obtainFreeEvent(PetRunLoadoutUpdatedEvent.class);
        eventModule.fireEvent(event);
    }
}
