/*
 * Announces that a drone part left a slot: fire obtains an instance from the event module, sets
 * the part and slot index, and fires it; reset restores null and zero.
 */
package com.dralevia.zombieoutpost.events.missions.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.drones.DronePart;

public class DroneUnequippedEvent extends Event {

    private DronePart dronePart;
    private int slotIndex;

    public DronePart getDronePart () {
        return dronePart;
    }

    public int getSlotIndex () {
        return slotIndex;
    }

    public static void fire (DronePart dronePart, int slotIndex) {
        EventModule eventModule = API.get(EventModule.class);
        DroneUnequippedEvent droneUnequippedEvent = eventModule.obtainFreeEvent(DroneUnequippedEvent.class);
        droneUnequippedEvent.dronePart = dronePart;
        droneUnequippedEvent.slotIndex = slotIndex;
        eventModule.fireEvent(droneUnequippedEvent);
    }

    @Override
    public void reset () {
        // Base state is reset first, then the part reference is dropped and the slot index returns
        // to zero.
        super.reset();
        dronePart = null;
        slotIndex = 0;
    }
}
