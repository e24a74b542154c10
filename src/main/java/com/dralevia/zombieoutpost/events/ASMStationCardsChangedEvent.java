/*
 * Event carrying one station index. fire sets the index on an instance obtained from the event
 * module and dispatches it. The index is passed through unchecked, so any int, including a
 * negative one, reaches listeners.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMStationCardsChangedEvent extends Event {

    private int stationIndex;

    public int getStationIndex() {
        return stationIndex;
    }

    public void setStationIndex(int stationIndex) {
        this.stationIndex = stationIndex;
    }

    public static void fire(int stationIndex) {
        ASMStationCardsChangedEvent event = API.get(EventModule.class).obtainFreeEvent(ASMStationCardsChangedEvent.class);
        event.setStationIndex(stationIndex);
        API.get(EventModule.class).fireEvent(event);
    }
}
