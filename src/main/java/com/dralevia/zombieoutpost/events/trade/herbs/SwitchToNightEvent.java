/*
 * Event with no payload for switching to night; fire gets a free instance from EventModule and
 * fires it without setting any fields.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SwitchToNightEvent extends Event {
    public static void fire() {
        SwitchToNightEvent instance = API.get(EventModule.class).obtainFreeEvent(SwitchToNightEvent.class);
        API.get(EventModule.class).fireEvent(instance);
    }
}
