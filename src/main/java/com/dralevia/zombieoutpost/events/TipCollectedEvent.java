/*
 * Signals a collected tip with no data. fire() obtains an event from the EventModule and fires it
 * without changes.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TipCollectedEvent extends Event {
    public static void fire() {
        EventModule eventModule = API.get(EventModule.class);
        TipCollectedEvent event = eventModule.obtainFreeEvent(TipCollectedEvent.class);
        eventModule.fireEvent(event);
    }
}
