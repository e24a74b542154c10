/*
 * Payload-free event whose fire helper only obtains an instance from the EventModule and fires it
 * straight away.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MissionItemLootStartedEvent extends Event {

    public static void fire() {
        MissionItemLootStartedEvent event = API.get(EventModule.class).obtainFreeEvent(MissionItemLootStartedEvent.class);
        API.get(EventModule.class).fireEvent(event);
    }
}
