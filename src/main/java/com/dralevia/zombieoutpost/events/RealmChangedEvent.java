/*
 * Carries no data: fire takes an instance from the event module and dispatches it at once,
 * signalling only that the change happened.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class RealmChangedEvent extends Event {

    public static void fire () {
        RealmChangedEvent event = API.get(EventModule.class).obtainFreeEvent(RealmChangedEvent.class);
        API.get(EventModule.class).fireEvent(event);
    }
}
