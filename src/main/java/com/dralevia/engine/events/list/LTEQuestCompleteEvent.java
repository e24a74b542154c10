/*
 * Tracking event named lte_quest_completed that holds a quest reference and the quest name to be
 * reported.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.engine.logic.quests.AQuest;

@TrackingEvent(eventName = "lte_quest_completed")
public class LTEQuestCompleteEvent extends Event {

    public AQuest quest;

    @TrackingField(fieldName = "quest_name")
    public String questName;

    /**
     * The base reset runs first and then the quest reference is cleared. questName keeps its
     * previous value.
     */
    @Override
    public void reset() {
        super.reset();
        quest = null;
    }
}
