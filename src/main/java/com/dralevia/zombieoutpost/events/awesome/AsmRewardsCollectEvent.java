/*
 * Reports that an LTE was finished only as the AppsFlier event "finished_lte", since the class has
 * no TrackingEvent annotation. fire stores the name, the final stage and the rank, then fires the
 * event.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "finished_lte")
public class AsmRewardsCollectEvent extends Event {

    @AppsflierTrackingField(fieldName = "lte_name")
    private String name;

    @AppsflierTrackingField(fieldName = "lte_level")
    private int finalStage;

    /**
     * The rank is sent under leaderboard_place. finalStage goes under lte_level, the key
     * ASMStageChangedAnalyticsEvent uses for its current stage.
     */
    @AppsflierTrackingField(fieldName = "leaderboard_place")
    private int rank;

    public static void fire(String name, int finalStage, int rank) {
        EventModule eventModule = API.get(EventModule.class);
        AsmRewardsCollectEvent event = eventModule.obtainFreeEvent(AsmRewardsCollectEvent.class);
        event.name = name;
        event.finalStage = finalStage;
        event.rank = rank;

        eventModule.fireEvent(event);
    }

}
