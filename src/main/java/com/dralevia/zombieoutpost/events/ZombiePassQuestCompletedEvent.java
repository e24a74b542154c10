/*
 * Battle pass quest completion event. AppsFlier gets quest_bp with quest id, pass id and level.
 * The tracking side gets battle_pass with those three plus action quest_bp.
 * ZombiePassProgressEvent uses the same battle_pass name, so the action field is what tells the
 * two apart there.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "quest_bp")
@TrackingEvent(eventName = "battle_pass")
public class ZombiePassQuestCompletedEvent extends Event {

    @AppsflierTrackingField(fieldName = "quest_id")
    @TrackingField(fieldName = "quest_id")
    private String questId;

    @AppsflierTrackingField(fieldName = "bp_id")
    @TrackingField(fieldName = "bp_id")
    private int battlePassId;

    @AppsflierTrackingField(fieldName = "bp_level")
    @TrackingField(fieldName = "bp_level")
    private int battlePassLevel;

    @TrackingField(fieldName = "action")
    private final String eventName = "quest_bp";

    /**
     * All three variable fields are reassigned on each call, so values left on a reused pooled
     * instance are overwritten; questId is stored as given, null included.
     */
    public static void fire(String questId, int battlePassId, int battlePassLevel) {
        ZombiePassQuestCompletedEvent event = API.get(EventModule.class).obtainFreeEvent(ZombiePassQuestCompletedEvent.class);
        event.questId = questId;
        event.battlePassId = battlePassId;
        event.battlePassLevel = battlePassLevel;
        API.get(EventModule.class).fireEvent(event);
    }
}
