/*
 * Notifies listeners that trade chests were opened, passing along the count given to fire; it has
 * no tracking annotations.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TradeChestOpenedEvent extends Event {

    private int count;

    public int getCount() {
        return count;
    }

    public static void fire(int count) {
        EventModule eventModule = API.get(EventModule.class);

        TradeChestOpenedEvent event = eventModule.obtainFreeEvent(TradeChestOpenedEvent.class);

        // Stored as given; nothing rejects zero or negative counts.
        event.count = count;

        eventModule.fireEvent(event);
    }
}
