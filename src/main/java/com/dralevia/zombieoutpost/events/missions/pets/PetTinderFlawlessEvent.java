/*
 * Signals one flawless result: fire takes no arguments, sets the count to one and fires an
 * obtained instance.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetTinderFlawlessEvent extends Event {

    private int count;

    public int getCount () {
        return count;
    }

    public static void fire() {
        PetTinderFlawlessEvent event = API.get(EventModule.class)
                .obtainFreeEvent(PetTinderFlawlessEvent.class);
        // The count is fixed, so each fire stands for exactly one occurrence.
        event.count = 1;
        API.get(EventModule.class).fireEvent(event);
    }

}
