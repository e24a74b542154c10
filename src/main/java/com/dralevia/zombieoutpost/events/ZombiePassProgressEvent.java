/*
 * Battle pass progress event reported to two trackers. AppsFlier gets progress_bp with pass id and
 * level. The tracking side gets battle_pass with id, level, an empty quest_id and action
 * progress_bp. fire sets only id and level on a pooled instance, since the other two fields are
 * constants.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "progress_bp")
@TrackingEvent(eventName = "battle_pass")
public class ZombiePassProgressEvent extends Event {

    @AppsflierTrackingField(fieldName = "bp_id")
    @TrackingField(fieldName = "bp_id")
    private int battlePassId;

    @AppsflierTrackingField(fieldName = "bp_level")
    @TrackingField(fieldName = "bp_level")
    private int battlePassLevel;

    /**
     * A constant empty value, sent only on the tracking side. It lets this event carry the same
     * quest_id field as the quest-completed event, which shares the battle_pass name.
     */
    @TrackingField(fieldName = "quest_id")
    private final String questId = "";

    /**
     * Final and constant, so action always reads progress_bp even on a reused pooled instance.
     */
    @TrackingField(fieldName = "action")
    private final String eventName = "progress_bp";

    public static void fire(int battlePassId, int battlePassLevel) {
        ZombiePassProgressEvent event = API.get(EventModule.class).obtainFreeEvent(ZombiePassProgressEvent.class);
        event.battlePassId = battlePassId;
        event.battlePassLevel = battlePassLevel;
        API.get(EventModule.class).fireEvent(event);
    }
}
