/*
 * Reports a stage change to analytics. The tracking path gets "lte_stage" with stage id, rank and
 * gameplay time, while AppsFlier gets "progress_lte" with the name and final stage as well. fire
 * fills all five fields, reading gameplay time from the save data, and then fires the event.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.SaveData;

@AppsFlierEvent(eventName = "progress_lte")
@TrackingEvent(eventName = "lte_stage")
public class ASMStageChangedAnalyticsEvent extends Event {

    /**
     * Sent to AppsFlier only; the tracking event carries no name.
     */
    @AppsflierTrackingField(fieldName = "lte_name")
    private String name;

    /**
     * One value goes out under two keys: stage_id for tracking and lte_level for AppsFlier.
     */
    @TrackingField(fieldName = "stage_id")
    @AppsflierTrackingField(fieldName = "lte_level")
    private int stage;

    @AppsflierTrackingField(fieldName = "lte_level_max")
    private int finalStage;

    @TrackingField(fieldName = "lte_rank")
    @AppsflierTrackingField(fieldName = "lte_rank")
    private int lteRank;

    @TrackingField(fieldName = "lte_gameplay_time")
    @AppsflierTrackingField(fieldName = "lte_gameplay_time")
    private int lteGameplayTime;

    public int getStage() {
        return stage;
    }

    public static void fire(String name, int stage, int finalStage, int lteRank) {
        EventModule eventModule = API.get(EventModule.class);
        ASMStageChangedAnalyticsEvent event = eventModule.obtainFreeEvent(ASMStageChangedAnalyticsEvent.class);
        event.name = name;
        event.stage = stage;
        event.finalStage = finalStage;
        event.lteRank = lteRank;
        // Read from the save data when fire runs and narrowed to int by the cast.
        event.lteGameplayTime = (int) API.get(SaveData.class).get().lteGameplayTime;

        eventModule.fireEvent(event);
    }

}
