/*
 * Builds and fires the rush round-completed event, sent as rush_round_completed for tracking and
 * as rush_event_round_progress for Appsflier. It carries the inherited LTE info and the round
 * counters.
 */
package com.dralevia.zombieoutpost.events.rush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "rush_round_completed")
@AppsFlierEvent(eventName = "rush_event_round_progress")
public class RushRoundCompletedEvent extends RushLteInfoEvent{

    @TrackingField(fieldName = "round_number")
    @AppsflierTrackingField(fieldName = "round_number")
    private String roundNumber;

    @TrackingField(fieldName = "rounds_max")
    @AppsflierTrackingField(fieldName = "rounds_max")
    private String roundsMax;

    public static void fire(int round, int roundsMax, RushLteEventParams params) {
        EventModule eventModule = API.get(EventModule.class);

        RushRoundCompletedEvent event = eventModule.obtainFreeEvent(RushRoundCompletedEvent.class);
        // The same rush context is used for quest-completed events.
        event.setContext("rush");
        // params must be non-null, because its getters are called directly.
        event.setBucketId(params.getBucketId());
        event.setLteId(params.getLteId());
        event.setLteName(params.getLteName());
        // Stored as strings, so round 2 of 4 is exported as "2" and "4".
        event.roundNumber = String.valueOf(round);
        event.roundsMax = String.valueOf(roundsMax);
        eventModule.fireEvent(event);
    }

}
