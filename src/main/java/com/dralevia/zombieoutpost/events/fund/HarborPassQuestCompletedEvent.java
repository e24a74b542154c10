/*
 * Reports completion of a harbor pass quest. It goes as "harbour_pass_quest_complete" to one
 * tracker and "quest_bp" to the other, each with the same three field names. fire copies the quest
 * id and pass id as given.
 */
package com.dralevia.zombieoutpost.events.fund;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "quest_bp")
@TrackingEvent(eventName = "harbour_pass_quest_complete")
public class HarborPassQuestCompletedEvent extends Event {

    @TrackingField(fieldName = "bp_level")
    @AppsflierTrackingField(fieldName = "bp_level")
    private int battlePassLevel;

    @TrackingField(fieldName = "bp_id")
    @AppsflierTrackingField(fieldName = "bp_id")
    private int battlePassId;

    @TrackingField(fieldName = "quest_id")
    @AppsflierTrackingField(fieldName = "quest_id")
    private String questId;

    public static void fire(String questId, int battlePassId, int currentLevel) {
        HarborPassQuestCompletedEvent event = API.get(EventModule.class).obtainFreeEvent(HarborPassQuestCompletedEvent.class);

        event.questId = questId;
        event.battlePassId = battlePassId;
        // currentLevel is zero-based, so 2 is reported as bp_level 3, in step with the one-based
        // levels of the other harbor pass events.
        event.battlePassLevel = currentLevel + 1;

        API.get(EventModule.class).fireEvent(event);
    }

}
