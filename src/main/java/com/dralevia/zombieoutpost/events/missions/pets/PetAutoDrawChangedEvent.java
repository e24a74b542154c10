/*
 * Reports the new state of automatic pet drawing: fire stores the flag in an obtained instance and
 * fires it.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetAutoDrawChangedEvent extends Event {

    private boolean enabled;

    public boolean isEnabled () {
        return enabled;
    }

    public static void fire (boolean enabled) {
        PetAutoDrawChangedEvent petAutoDrawChangedEvent = API.get(EventModule.class)
                .obtainFreeEvent(PetAutoDrawChangedEvent.class);
        // Both true and false are fired, so listeners see a switch in either direction.
        petAutoDrawChangedEvent.enabled = enabled;
        API.get(EventModule.class).fireEvent(petAutoDrawChangedEvent);
    }

}
