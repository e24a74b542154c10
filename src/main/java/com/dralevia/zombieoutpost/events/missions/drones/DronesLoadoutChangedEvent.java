/*
 * Reports a drone loadout change by index: fire obtains an instance from the event module, stores
 * the index and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class DronesLoadoutChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        DronesLoadoutChangedEvent droneEquipmentLoadoutChangedEvent = eventModule.obtainFreeEvent(DronesLoadoutChangedEvent.class);
        // No range check is made here, so any int, including a negative one, reaches listeners.
        droneEquipmentLoadoutChangedEvent.index = index;
        eventModule.fireEvent(droneEquipmentLoadoutChangedEvent);
    }
}
