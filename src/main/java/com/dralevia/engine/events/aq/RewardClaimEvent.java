/*
 * Reports a reward claim as "reward_claim" with LTE, bucket, reward and meta fields. The three
 * fire overloads chain into the seven-argument one. That overload obtains an instance, sets the
 * context through setContext inherited from Event, assigns every field and fires the event.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "reward_claim")
public class RewardClaimEvent extends Event {

    @TrackingField(fieldName = "lte_id")
    private String lteId;

    @TrackingField(fieldName = "lte_name")
    private String lteName;

    @TrackingField(fieldName = "bucket_id")
    private String bucketId;

    @TrackingField(fieldName = "reward_type")
    private String rewardType;

    @TrackingField(fieldName = "reward_id")
    private String rewardId;

    @TrackingField(fieldName = "meta")
    private String meta = "none";

    /**
     * Passes "main" as the context and empty LTE and bucket values, and the caller's third
     * argument lands in meta. For example, fire("coin", "c1", "shop") reports context "main" and
     * meta "shop".
     */
    public static void fire(String rewardType, String rewardId, String context) {
        fire(rewardType, rewardId, "main", "", "", "", context);
    }

    /**
     * Fills meta with "none".
     */
    public static void fire(String rewardType, String rewardId, String context, String lteId, String lteName, String bucketId) {
        fire(rewardType, rewardId, context, lteId, lteName, bucketId, "none");
    }

    public static void fire(String rewardType, String rewardId, String context, String lteId, String lteName, String bucketId, String meta) {

        EventModule eventModule = API.get(EventModule.class);


        RewardClaimEvent rewardClaimEvent = eventModule.obtainFreeEvent(RewardClaimEvent.class);

        rewardClaimEvent.setContext(context);
        rewardClaimEvent.lteId = lteId;
        rewardClaimEvent.lteName = lteName;
        rewardClaimEvent.bucketId = bucketId;
        rewardClaimEvent.rewardType = rewardType;
        rewardClaimEvent.rewardId = rewardId;
        // A null meta becomes "none", so meta is never null when fire sends the event. The "none"
        // initializer only matters for instances not set up through fire.
        if(meta != null) {
            rewardClaimEvent.meta = meta;
        }else {
            rewardClaimEvent.meta = "none";
        }

        eventModule.fireEvent(rewardClaimEvent);
    }
}
