/*
 * Signals that the trade roadmap AFK state changed without carrying data: fire takes an instance
 * from the event module and dispatches it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TradeRoadmapAfkStateChangedEvent extends Event {

    public static void fire() {
        TradeRoadmapAfkStateChangedEvent event = API.get(EventModule.class).obtainFreeEvent(TradeRoadmapAfkStateChangedEvent.class);

        API.get(EventModule.class).fireEvent(event);
    }

}
