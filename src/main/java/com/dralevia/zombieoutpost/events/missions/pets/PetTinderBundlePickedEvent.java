/*
 * Reports a picked bundle with its star count: fire stores the stars, fixes the count at one and
 * fires it.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetTinderBundlePickedEvent extends Event {

    private int starCount;
    private int count;

    public int getStarCount () {
        return starCount;
    }

    public int getCount () {
        return count;
    }

    public static void fire(int starCount) {
        PetTinderBundlePickedEvent event = API.get(EventModule.class)
                .obtainFreeEvent(PetTinderBundlePickedEvent.class);
        event.starCount = starCount;
        // Every pick counts as one; only the star count comes from the caller.
        event.count = 1;
        API.get(EventModule.class).fireEvent(event);
    }

}
