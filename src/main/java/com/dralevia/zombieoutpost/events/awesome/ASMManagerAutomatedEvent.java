/*
 * Tells listeners that a station manager became automated and gives them the StationManager itself
 * through getManager. The event has no tracking annotations.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;

public class ASMManagerAutomatedEvent extends Event {

    private StationManager manager;

    public StationManager getManager() {
        return manager;
    }

    public static void fire(StationManager manager) {
        EventModule eventModule = API.get(EventModule.class);
        ASMManagerAutomatedEvent event = eventModule.obtainFreeEvent(ASMManagerAutomatedEvent.class);
        event.manager = manager;
        eventModule.fireEvent(event);
    }

}
