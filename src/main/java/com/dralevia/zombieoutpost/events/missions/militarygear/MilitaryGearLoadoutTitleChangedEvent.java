/*
 * Reports a title change for the military gear loadout at an index; fire stores the index in an
 * obtained instance and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.militarygear;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MilitaryGearLoadoutTitleChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        MilitaryGearLoadoutTitleChangedEvent event = eventModule.obtainFreeEvent(MilitaryGearLoadoutTitleChangedEvent.class);
        // No title text travels with the event, only the index.
        event.index = index;
        eventModule.fireEvent(event);
    }
}
