/*
 * Reports that the title of the drone loadout at an index changed; fire stores the index in an
 * obtained instance and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class DronesLoadoutTitleChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        DronesLoadoutTitleChangedEvent event = eventModule.obtainFreeEvent(DronesLoadoutTitleChangedEvent.class);
        // The event carries no title text, only the index.
        event.index = index;
        eventModule.fireEvent(event);
    }
}
