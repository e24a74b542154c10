/*
 * Announces that a drone part went into a slot: fire obtains an instance from the event module,
 * sets the part and slot index, and fires it; reset restores null and zero.
 */
package com.dralevia.zombieoutpost.events.missions.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.drones.DronePart;

public class DroneEquippedEvent extends Event {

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
        DroneEquippedEvent droneEquippedEvent = eventModule.obtainFreeEvent(DroneEquippedEvent.class);
        droneEquippedEvent.dronePart = dronePart;
        droneEquippedEvent.slotIndex = slotIndex;
        eventModule.fireEvent(droneEquippedEvent);
    }

    @Override
    public void reset () {
        // super.reset runs first, so the base event state is cleared before this class clears its
        // own two fields.
        super.reset();
        dronePart = null;
        slotIndex = 0;
    }
}
