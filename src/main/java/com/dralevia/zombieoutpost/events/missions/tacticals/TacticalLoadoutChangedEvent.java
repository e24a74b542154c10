/*
 * Signals that a tactical loadout changed and carries its index. fire looks up the event module
 * once, takes a pooled instance from it, sets the index and dispatches it.
 */
package com.dralevia.zombieoutpost.events.missions.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TacticalLoadoutChangedEvent extends Event {

    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        TacticalLoadoutChangedEvent event = eventModule.obtainFreeEvent(TacticalLoadoutChangedEvent.class);

        event.index = index;

        eventModule.fireEvent(event);
    }
}
