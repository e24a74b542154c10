/*
 * Event carrying a rank change, with the rank before and after it.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMRankChangedEvent extends Event {

    int prevRank;
    int nextRank;

    public int getPrevRank () {
        return prevRank;
    }

    public int getNextRank () {
        return nextRank;
    }

    /**
     * Takes an instance from obtainFreeEvent instead of constructing one, sets both
     * package-private ranks, then fires it.
     */
    public static void fire(int prevRank, int nextRank) {
        ASMRankChangedEvent event = API.get(EventModule.class).obtainFreeEvent(ASMRankChangedEvent.class);
        event.prevRank = prevRank;
        event.nextRank = nextRank;
        API.get(EventModule.class).fireEvent(event);
    }

}
