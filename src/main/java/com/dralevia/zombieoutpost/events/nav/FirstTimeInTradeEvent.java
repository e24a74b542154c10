/*
 * Carries no data. quickFire takes a pooled instance from the event module and dispatches it at
 * once, so it acts as a bare signal for listeners.
 */
package com.dralevia.zombieoutpost.events.nav;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class FirstTimeInTradeEvent extends Event {

    public static void quickFire() {
        FirstTimeInTradeEvent event = API.get(EventModule.class).obtainFreeEvent(FirstTimeInTradeEvent.class);

        API.get(EventModule.class).fireEvent(event);
    }
}
