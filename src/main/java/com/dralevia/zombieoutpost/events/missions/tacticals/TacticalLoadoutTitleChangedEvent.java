/*
 * Signals that a tactical loadout's title changed and carries the loadout index. fire gets the
 * event module once, reuses it to obtain a pooled instance and dispatch it.
 */
package com.dralevia.zombieoutpost.events.missions.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TacticalLoadoutTitleChangedEvent extends Event {

    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        TacticalLoadoutTitleChangedEvent event = eventModule.obtainFreeEvent(TacticalLoadoutTitleChangedEvent.class);

        event.index = index;

        eventModule.fireEvent(event);
    }
}
