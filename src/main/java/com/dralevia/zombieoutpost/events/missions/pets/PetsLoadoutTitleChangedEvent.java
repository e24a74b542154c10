/*
 * Reports a title change for the pet loadout at an index; fire stores the index in an obtained
 * instance and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetsLoadoutTitleChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        PetsLoadoutTitleChangedEvent event = eventModule.obtainFreeEvent(PetsLoadoutTitleChangedEvent.class);
        // Only the index travels, not the title.
        event.index = index;
        eventModule.fireEvent(event);
    }
}
