/*
 * Carries the number of chests opened to listeners. fire gets an event from the EventModule, sets
 * the count and fires it straight away, and handlers read the count through getCount.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMLteChestOpenedEvent extends Event {

    private int count;

    public int getCount() {
        return count;
    }

    public static void fire(int count) {
        EventModule eventModule = API.get(EventModule.class);
        ASMLteChestOpenedEvent event = eventModule.obtainFreeEvent(ASMLteChestOpenedEvent.class);
        event.count = count;
        eventModule.fireEvent(event);
    }

}
