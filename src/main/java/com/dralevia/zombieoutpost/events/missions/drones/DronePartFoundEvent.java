/*
 * Announces a found drone part: fire fixes the count at one, looks up the part's rarity through
 * DronesManager, stores it as a lowercase name and fires the event.
 */
package com.dralevia.zombieoutpost.events.missions.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.rarity.DroneRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;

import java.util.Locale;

public class DronePartFoundEvent extends Event {

    private DronePart dronePart;
    private int count;
    private String rarity;

    public DronePart getDronePart () {
        return dronePart;
    }

    public int getCount () {
        return count;
    }

    public String getRarity () {
        return rarity;
    }

    public static void fire (DronePart dronePart) {
        EventModule eventModule = API.get(EventModule.class);
        DronePartFoundEvent event = eventModule.obtainFreeEvent(DronePartFoundEvent.class);
        event.dronePart = dronePart;
        // Each fire is one find; no parameter sets a larger count.
        event.count = 1;

        DroneRarity droneRarity = dronePart == null ? null : DronesManager.getRarity(dronePart);
        // A null part or null rarity gives a null label; otherwise Locale.ENGLISH keeps the
        // lowercase name the same whatever the device locale is.
        event.rarity = droneRarity == null ? null : droneRarity.name().toLowerCase(Locale.ENGLISH);

        eventModule.fireEvent(event);
    }


}
