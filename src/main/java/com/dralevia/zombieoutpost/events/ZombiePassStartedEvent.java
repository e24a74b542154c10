/*
 * Reports the start of a battle pass to two tracking pipelines. The static fire() gets an event
 * instance from the EventModule, stores the pass id on it and fires it. The annotated fields
 * supply the tracked values, and only the id changes between firings.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "started_bp")
@TrackingEvent(eventName = "battle_pass")
public class ZombiePassStartedEvent extends Event {

    @TrackingField(fieldName = "bp_id")
    @AppsflierTrackingField(fieldName = "bp_id")
    private int battlePassId;

    @TrackingField(fieldName = "bp_level")
    private final int battlePassLevel = 1;

    @TrackingField(fieldName = "quest_id")
    private final String questId = "";

    @TrackingField(fieldName = "action")
    private final String eventName = "started_bp";

    public static void fire(int battlePassId) {
        ZombiePassStartedEvent event = API.get(EventModule.class).obtainFreeEvent(ZombiePassStartedEvent.class);
        event.battlePassId = battlePassId;
        API.get(EventModule.class).fireEvent(event);
    }
}
