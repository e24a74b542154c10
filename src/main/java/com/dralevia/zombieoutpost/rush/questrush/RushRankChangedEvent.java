/*
 * Event that announces a quest-rush rank change, carrying the previous rank, the new rank and the
 * controller involved.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class RushRankChangedEvent extends Event {

    private int prevRank;
    private int nextRank;
    private QuestRushController controller;

    public int getPrevRank() {
        return prevRank;
    }

    public int getNextRank() {
        return nextRank;
    }

    public QuestRushController getController() {
        return controller;
    }

    /**
     * Takes an instance from the EventModule's free-event supply, fills all three fields, and then
     * fires it through the same module.
     */
    public static void fire(final int prevRank, final int nextRank, final QuestRushController controller) {
        final RushRankChangedEvent event = API.get(EventModule.class).obtainFreeEvent(RushRankChangedEvent.class);
        event.prevRank = prevRank;
        event.nextRank = nextRank;
        event.controller = controller;
        API.get(EventModule.class).fireEvent(event);
    }
}
