/*
 * Fires a data-free event tracked as zombie_kill_10. fire() only obtains the event from the
 * EventModule and dispatches it, with no fields to fill.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "zombie_kill_10")
public class ZombieKillEvent extends Event {

    public static void fire() {
        EventModule eventModule = API.get(EventModule.class);
        ZombieKillEvent event = eventModule.obtainFreeEvent(ZombieKillEvent.class);

        eventModule.fireEvent(event);
    }

}
