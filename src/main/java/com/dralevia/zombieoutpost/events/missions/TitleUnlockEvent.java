/*
 * Tells listeners that a title was unlocked, passing its name, which fire stores on an EventModule
 * instance before dispatching it.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TitleUnlockEvent extends Event {

    private String name;

    public String getName() {
        return name;
    }

    public static void fire(String name) {
        EventModule eventModule = API.get(EventModule.class);
        TitleUnlockEvent event = eventModule.obtainFreeEvent(TitleUnlockEvent.class);
        event.name = name;
        eventModule.fireEvent(event);
    }
}
