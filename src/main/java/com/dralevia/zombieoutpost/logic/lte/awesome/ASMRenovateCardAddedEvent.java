/*
 * Event carrying a count added for a station index.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMRenovateCardAddedEvent extends Event {
    private int stationIndex;
    private int count;

    public int getStationIndex() {
        return stationIndex;
    }

    public int getCount() {
        return count;
    }

    /**
     * Both fields are private and have no setters, so fire is the only place they are filled, on
     * an instance from obtainFreeEvent.
     */
    public static void fire(int stationIndex, int count) {
        ASMRenovateCardAddedEvent event = API.get(EventModule.class).obtainFreeEvent(ASMRenovateCardAddedEvent.class);
        event.stationIndex = stationIndex;
        event.count = count;
        API.get(EventModule.class).fireEvent(event);
    }
}
