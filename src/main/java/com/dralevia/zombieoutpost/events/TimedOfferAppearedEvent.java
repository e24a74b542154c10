/*
 * Reports that a timed offer appeared, tagged with the session counter, the placement and
 * snapshots of core, limited-time-event and mission gameplay time taken from the save data. Both
 * fire overloads build the instance through makeEvent, stamp the counter and the fixed action
 * appear, set the placement and payload, then dispatch. The payload is carried for listeners but
 * has no tracking field.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.SaveData;

public class TimedOfferAppearedEvent extends Event {

    @TrackingField(fieldName = "session_counter")
    protected int sessionCounter;
    @TrackingField(fieldName = "action")
    protected String action;
    /**
     * The initial value scavenger holds only until a fire overload overwrites it.
     */
    @TrackingField(fieldName = "placement")
    private String placement = "scavenger";

    @TrackingField(fieldName = "core_time")
    public int coreTime;

    @TrackingField(fieldName = "lte_time")
    public int lteTime;

    @TrackingField(fieldName = "mission_time")
    public int missionTime;


    private RewardPayload payload;

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public RewardPayload getPayload() {
        return payload;
    }

    public void setPayload(RewardPayload payload) {
        this.payload = payload;
    }

    public static void fire(int sessionCounter, String placement) {
        TimedOfferAppearedEvent event = makeEvent();
        event.set(sessionCounter);

        event.setPlacement(placement);
        // Set to null so no payload left on this instance from an earlier use remains.
        event.setPayload(null);

        API.get(EventModule.class).fireEvent(event);
    }

    public static TimedOfferAppearedEvent makeEvent() {
        TimedOfferAppearedEvent event = API.get(EventModule.class).obtainFreeEvent(TimedOfferAppearedEvent.class);
        // Each gameplay time is narrowed to int by cast.
        event.coreTime = (int) API.get(SaveData.class).get().coreGameplayTime;
        event.lteTime = (int) API.get(SaveData.class).get().lteGameplayTime;
        event.missionTime = (int) API.get(SaveData.class).get().missionsGameplayTime;
        return event;
    }

    public static void fire(int sessionCounter, String placement, RewardPayload payload) {
        TimedOfferAppearedEvent event = makeEvent();
        event.set(sessionCounter);

        event.setPlacement(placement);
        event.setPayload(payload);

        API.get(EventModule.class).fireEvent(event);
    }

    /**
     * The action is always appear for this event.
     */
    private void set(int sessionCounter) {
        this.sessionCounter = sessionCounter;
        this.action = "appear";
    }

    @Override
    public void reset() {
        super.reset();

        // Only the session counter is zeroed here; the other fields are rewritten by both fire
        // overloads.
        sessionCounter = 0;
    }
}
