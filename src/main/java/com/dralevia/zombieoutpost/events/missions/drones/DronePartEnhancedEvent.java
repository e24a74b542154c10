/*
 * Announces an enhanced drone part: fire obtains an instance, stores the part and hands it to the
 * event module to fire.
 */
package com.dralevia.zombieoutpost.events.missions.drones;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.drones.DronePart;

public class DronePartEnhancedEvent extends Event {

    private DronePart dronePart;

    public DronePart getDronePart () {
        return dronePart;
    }

    public static void fire (DronePart dronePart) {
        EventModule eventModule = API.get(EventModule.class);
        DronePartEnhancedEvent event = eventModule.obtainFreeEvent(DronePartEnhancedEvent.class);
        // The part is assigned on every fire, so a value left from an earlier use is overwritten.
        event.dronePart = dronePart;
        eventModule.fireEvent(event);
    }


}
