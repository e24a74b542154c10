/*
 * Reports a finished pet draw with its count: fire stores the count in an obtained instance and
 * fires it.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetDrawFinishedEvent extends Event {

    private int count;

    public int getCount () {
        return count;
    }

    public static void fire(int count) {
        PetDrawFinishedEvent petDrawFinishedEvent = API.get(EventModule.class)
                .obtainFreeEvent(PetDrawFinishedEvent.class);
        // The count is taken as given, with no check for zero.
        petDrawFinishedEvent.count = count;
        API.get(EventModule.class).fireEvent(petDrawFinishedEvent);
    }

}
