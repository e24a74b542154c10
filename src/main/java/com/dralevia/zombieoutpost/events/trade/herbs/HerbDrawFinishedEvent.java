/*
 * Reports how many herb draws finished. fire takes a free instance from EventModule, writes the
 * count and dispatches it, and listeners read the value through getCount.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class HerbDrawFinishedEvent extends Event {

    private int count;

    public int getCount() {
        return count;
    }

    public static void fire(int count) {
        HerbDrawFinishedEvent event = API.get(EventModule.class).obtainFreeEvent(HerbDrawFinishedEvent.class);
        event.count = count;
        API.get(EventModule.class).fireEvent(event);
    }
}
