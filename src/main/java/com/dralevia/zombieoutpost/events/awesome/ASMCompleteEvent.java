/*
 * Reports a leaderboard rank to two analytics sinks, with one annotation per sink on each field.
 * The static fire method takes rank, points and level from the caller, reads the event name from
 * SaveData and the bucket from ASMLteSystem, then dispatches the event through EventModule.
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
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteSystem;

@AppsFlierEvent(eventName = "lte_rank")
@TrackingEvent(eventName = "lte_rank")
public class ASMCompleteEvent extends Event {

    @AppsflierTrackingField(fieldName = "lb_rank")
    @TrackingField(fieldName = "lb_rank")
    private int rank;

    @AppsflierTrackingField(fieldName = "lte_name")
    @TrackingField(fieldName = "lte_name")
    private String name;

    /**
     * The same level value is sent as lte_level under the AppsFlier annotation and as stage_id
     * under the general tracking annotation.
     */
    @AppsflierTrackingField(fieldName = "lte_level")
    @TrackingField(fieldName = "stage_id")
    private int stage;

    @AppsflierTrackingField(fieldName = "lb_points")
    @TrackingField(fieldName = "lb_points")
    private String lbPoints;

    @AppsflierTrackingField(fieldName = "bucket_id")
    @TrackingField(fieldName = "bucket_id")
    private String lteBucket;

    public static void fire(int rank, String lbPoints, int currentASMLevelID) {
        ASMCompleteEvent createEvent = API.get(EventModule.class).obtainFreeEvent(ASMCompleteEvent.class);
        createEvent.rank = rank;
        createEvent.name = API.get(SaveData.class).getCurrentLTEFullName();
        createEvent.lbPoints = lbPoints;
        createEvent.stage = currentASMLevelID;
        createEvent.lteBucket = API.get(ASMLteSystem.class).getLteBucket();
        // All five fields are assigned before fireEvent, so the dispatched event carries this
        // call's values.
        API.get(EventModule.class).fireEvent(createEvent);
    }
}
