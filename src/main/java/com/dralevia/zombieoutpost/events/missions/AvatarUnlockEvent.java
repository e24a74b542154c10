/*
 * Announces an unlocked avatar by name to in-game listeners. Unlike the analytics variant it has
 * no tracking annotations, so getName() is the only way to read the value.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class AvatarUnlockEvent extends Event {

    private String name;

    public String getName() {
        return name;
    }

    public static void fire(String name){
        EventModule eventModule = API.get(EventModule.class);
        final AvatarUnlockEvent event = eventModule.obtainFreeEvent(AvatarUnlockEvent.class);
        event.name = name;
        eventModule.fireEvent(event);
    }
}
