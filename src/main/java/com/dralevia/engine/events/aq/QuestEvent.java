/*
 * Reports a quest event named "quest" under both @AppsFlierEvent and @TrackingEvent. fire obtains
 * an instance from EventModule, assigns all four fields from its arguments and fires it, so no
 * field keeps a value from an earlier assignment.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "quest")
@TrackingEvent(eventName = "quest")
public class QuestEvent extends Event {

    @AppsflierTrackingField(fieldName = "status")
    private String status;

    @AppsflierTrackingField(fieldName = "quest_number")
    @TrackingField(fieldName = "quest_number")
    private int questNumber;

    @AppsflierTrackingField(fieldName = "quest_name")
    @TrackingField(fieldName = "quest_name")
    private String questName;

    @AppsflierTrackingField(fieldName = "quest_type")
    @TrackingField(fieldName = "quest_type")
    private String questType;

    public static void fire(String status, int questNumber, String questName, String questType) {
        EventModule eventModule = API.get(EventModule.class);
        QuestEvent questEvent = eventModule.obtainFreeEvent(QuestEvent.class);

        questEvent.status = status;
        questEvent.questNumber = questNumber;
        questEvent.questName = questName;
        questEvent.questType = questType;

        eventModule.fireEvent(questEvent);
    }
}
