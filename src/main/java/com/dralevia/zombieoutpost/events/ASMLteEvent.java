/*
 * Analytics event whose fields are mapped to output names by annotations for two targets, Firebase
 * and the tracking event. The id, name and gameplay time carry both field annotations; rank,
 * stage, bucket and count carry only the tracking one. quickFire fills every field before
 * dispatch. It takes the gameplay time and event count from the current save data rather than from
 * its parameters, and tags the event with the asm context.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.events.FirebaseEventField;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

/**
 * The two targets use different event names: lte_event for Firebase and lte for tracking.
 */
@FirebaseEvent(eventName = "lte_event")
@TrackingEvent(eventName = "lte")
public class ASMLteEvent extends Event {

    @FirebaseEventField(fieldName = "lte_id")
    @TrackingField(fieldName = "lte_id")
    private String lteId;

    @FirebaseEventField(fieldName = "lte_name")
    @TrackingField(fieldName = "lte_name")
    private String lteName;

    @TrackingField(fieldName = "lte_rank")
    private int lteRank;

    @TrackingField(fieldName = "asm_lte_stage")
    private int asmLteStage;

    @TrackingField(fieldName = "bucket_id")
    private String bucketId;

    @FirebaseEventField(fieldName = "lte_gameplay_time")
    @TrackingField(fieldName = "lte_gameplay_time")
    private int lteGameplayTime;

    @TrackingField(fieldName = "asm_lte_count")
    private int asmLteCount;

    /**
     * The five parameters are copied as given, with no checks, so a null id, name or bucket is
     * sent as null.
     */
    public static void quickFire(String lteId, String lteName, int lteRank, int asmLteStage, String bucketId) {
        EventModule events = API.get(EventModule.class);
        ASMLteEvent asmLteEvent = events.obtainFreeEvent(ASMLteEvent.class);
        asmLteEvent.setContext("asm");
        asmLteEvent.lteId = lteId;
        asmLteEvent.lteName = lteName;
        asmLteEvent.lteRank = lteRank;
        asmLteEvent.asmLteStage = asmLteStage;
        asmLteEvent.bucketId = bucketId;
        // Both values are read from the save at the moment of firing. The cast to int drops any
        // fractional part, so a stored 125.9 is reported as 125.
        asmLteEvent.lteGameplayTime = (int) (API.get(SaveData.class).get()).lteGameplayTime;
        asmLteEvent.asmLteCount = API.get(SaveData.class).get().lteEventCount;
        events.fireEvent(asmLteEvent);
    }
}
