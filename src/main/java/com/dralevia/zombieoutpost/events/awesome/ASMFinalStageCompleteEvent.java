/*
 * Reports that the final stage was completed as a "lte_stage" tracking event, the same event name
 * ASMStageChangedAnalyticsEvent uses. fire fills every field and hands the event to the
 * EventModule in one call.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.SaveData;

@TrackingEvent(eventName = "lte_stage")
public class ASMFinalStageCompleteEvent extends Event {

    @TrackingField(fieldName = "lte_rank")
    private int lteRank;

    @TrackingField(fieldName = "stage_id")
    private int finalStage;

    @TrackingField(fieldName = "lte_gameplay_time")
    private int lteGameplayTime;
    /**
     * fire sets this field, but it has no TrackingField annotation, so it gets no tracking key.
     */
    private String name;

    public static void fire(String name, int finalStage, int lteRank) {
        EventModule eventModule = API.get(EventModule.class);
        ASMFinalStageCompleteEvent event = eventModule.obtainFreeEvent(ASMFinalStageCompleteEvent.class);
        event.name = name;
        event.finalStage = finalStage;
        event.lteRank = lteRank;
        // Gameplay time is read from the save data when fire runs and narrowed to int by the cast.
        event.lteGameplayTime = (int) API.get(SaveData.class).get().lteGameplayTime;

        eventModule.fireEvent(event);
    }

}
