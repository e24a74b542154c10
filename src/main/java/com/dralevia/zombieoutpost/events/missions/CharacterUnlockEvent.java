/*
 * Announces an unlocked character by name to in-game listeners. It has no tracking annotations, so
 * the name is exposed only through getName().
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class CharacterUnlockEvent extends Event {

    private String name;

    public String getName() {
        return name;
    }

    public static void fire(String name){
        EventModule eventModule = API.get(EventModule.class);
        final CharacterUnlockEvent event = eventModule.obtainFreeEvent(CharacterUnlockEvent.class);
        event.name = name;
        eventModule.fireEvent(event);
    }
}
