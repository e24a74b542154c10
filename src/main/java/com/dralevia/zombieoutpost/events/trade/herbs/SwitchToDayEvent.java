/*
 * Event with no payload for switching to day; fire takes a free instance from EventModule and
 * dispatches it unchanged.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SwitchToDayEvent extends Event {
    public static void fire() {
        SwitchToDayEvent instance = API.get(EventModule.class).obtainFreeEvent(SwitchToDayEvent.class);
        API.get(EventModule.class).fireEvent(instance);
    }
}
