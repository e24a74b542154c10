/*
 * Fires an event with no data through the event module, fetching the module once for obtaining and
 * again for firing.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ScavengerLeftEvent extends Event {

    public static void fire() {
        ScavengerLeftEvent scavengerLeftEvent = API.get(EventModule.class).obtainFreeEvent(ScavengerLeftEvent.class);
        API.get(EventModule.class).fireEvent(scavengerLeftEvent);
    }

}
