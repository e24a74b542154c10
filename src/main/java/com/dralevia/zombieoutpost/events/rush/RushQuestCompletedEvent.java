/*
 * Builds and fires the rush quest-completed event, sent as rush_quest_completed for tracking and
 * as rush_event_progress for Appsflier. fire copies the LTE info from params into the inherited
 * fields and stores each int counter as its decimal string before handing the event to the module.
 */
package com.dralevia.zombieoutpost.events.rush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "rush_quest_completed")
@AppsFlierEvent(eventName = "rush_event_progress")
public class RushQuestCompletedEvent extends RushLteInfoEvent {

    @TrackingField(fieldName = "round_number")
    @AppsflierTrackingField(fieldName = "round_number")
    private String roundNumber;

    @TrackingField(fieldName = "quest_number")
    @AppsflierTrackingField(fieldName = "quest_number")
    private String questNumber;

    @TrackingField(fieldName = "rounds_max")
    @AppsflierTrackingField(fieldName = "rounds_max")
    private String roundsMax;

    @TrackingField(fieldName = "quests_max")
    @AppsflierTrackingField(fieldName = "quests_max")
    private String questsMax;

    @TrackingField(fieldName = "round_quests_max")
    @AppsflierTrackingField(fieldName = "round_quests_max")
    private String roundQuestsMax;

    public static void fire(int round, int quest, int roundsMax, int questsMax, int questsPerRound, RushLteEventParams params) {
        EventModule eventModule = API.get(EventModule.class);
        RushQuestCompletedEvent event = eventModule.obtainFreeEvent(RushQuestCompletedEvent.class);
        // The context is fixed to rush for every quest-completed event.
        event.setContext("rush");
        // params is dereferenced without a check, so it must be non-null.
        event.setBucketId(params.getBucketId());
        event.setLteId(params.getLteId());
        event.setLteName(params.getLteName());
        // Counters become strings, so round 3 of 5 at quest 7 is exported as "3", "5" and "7".
        event.roundNumber = String.valueOf(round);
        event.questNumber = String.valueOf(quest);
        event.roundsMax = String.valueOf(roundsMax);
        event.questsMax = String.valueOf(questsMax);
        // questsPerRound goes to round_quests_max, separate from the overall questsMax.
        event.roundQuestsMax = String.valueOf(questsPerRound);
        eventModule.fireEvent(event);
    }

}
