/*
 * Carries the name of an unlocked skin to event listeners: fire takes an instance from the
 * EventModule, stores the name and dispatches it in that order.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SkinUnlockedEvent extends Event {

    private String skinName;

    public String getSkinName() {
        return skinName;
    }

    public static void fire(String skinName) {
        EventModule eventModule = API.get(EventModule.class);
        SkinUnlockedEvent event = eventModule.obtainFreeEvent(SkinUnlockedEvent.class);
        event.skinName = skinName;
        eventModule.fireEvent(event);
    }
}
