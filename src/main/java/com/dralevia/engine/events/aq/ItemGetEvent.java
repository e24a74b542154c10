/*
 * Reports an item gain to AppsFlyer as item_get, with name, amount, value, placement and
 * limited-time-event details. The public fire resolves the optional RushLteEventParams into plain
 * strings and delegates to the private fire. The private fire obtains an event from EventModule,
 * sets the context through setContext along with every annotated field, and fires it.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;

@AppsFlierEvent(eventName = "item_get")
public class ItemGetEvent extends Event {

    @AppsflierTrackingField(fieldName = "item_name")
    private String itemName;

    @AppsflierTrackingField(fieldName = "bucket_id")
    private String bucketId;

    @AppsflierTrackingField(fieldName = "item_amount")
    private int itemAmount;

    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    @AppsflierTrackingField(fieldName = "item_value")
    private int itemValue;

    @AppsflierTrackingField(fieldName = "lte_id")
    private String lteId;

    @AppsflierTrackingField(fieldName = "lte_name")
    private String lteName;

    public static void fire(String itemName, int itemAmount, int itemValue, String placement, String placementType, RushLteEventParams rushLteEventParams) {
        // Without params, the event is tagged with context "main" and empty strings for lteId,
        // lteName and bucketId, matching the defaults GetHardEvent uses.
        if(rushLteEventParams == null) {
            fire(itemName, itemAmount, itemValue, placement, placementType, "main", "", "", "");
        } else {
            // With params, the context, LTE id, LTE name and bucket id are all taken from the
            // params object, in the order the private fire expects.
            fire(itemName, itemAmount, itemValue, placement, placementType, rushLteEventParams.getContext(), rushLteEventParams.getLteId(), rushLteEventParams.getLteName(), rushLteEventParams.getBucketId());
        }
    }

    /**
     * Argument order matters here: amount comes before value, and both are ints. Swapping them at
     * a call site would still compile but report the wrong numbers.
     */
    private static void fire(String itemName, int itemAmount, int itemValue, String placement, String placementType, String context, String lteId, String lteName, String bucketId) {
        EventModule eventModule = API.get(EventModule.class);
        ItemGetEvent getItemEvent = eventModule.obtainFreeEvent(ItemGetEvent.class);
        getItemEvent.setContext(context);
        getItemEvent.bucketId = bucketId;
        getItemEvent.lteId = lteId;
        getItemEvent.lteName = lteName;
        getItemEvent.itemName = itemName;
        getItemEvent.itemAmount = itemAmount;
        getItemEvent.placement = placement;
        getItemEvent.placementType = placementType;
        getItemEvent.itemValue = itemValue;
        eventModule.fireEvent(getItemEvent);
    }

}
