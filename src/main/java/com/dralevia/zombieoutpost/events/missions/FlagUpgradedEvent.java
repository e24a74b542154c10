/*
 * Event type with no fields; fire obtains an instance from EventModule and dispatches it at once,
 * so listeners react to its type alone.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class FlagUpgradedEvent extends Event {
    public static void fire () {
        FlagUpgradedEvent createEvent = API.get(EventModule.class).obtainFreeEvent(FlagUpgradedEvent.class);
        API.get(EventModule.class).fireEvent(createEvent);
    }
}
