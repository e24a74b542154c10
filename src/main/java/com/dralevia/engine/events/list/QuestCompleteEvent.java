/*
 * Event holding a quest and its name. reset clears only the quest reference and leaves questName
 * in place.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.logic.quests.AQuest;

public class QuestCompleteEvent extends Event {

    public AQuest quest;

    public String questName;

    @Override
    public void reset() {
        super.reset();
        quest = null;
    }
}
