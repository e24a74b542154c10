/*
 * Reports a currency gain to AppsFlyer as currencyget. The event includes the amount, running
 * total, currency, placement, and limited-time-event context and identifiers. Every public fire
 * overload narrows into the private ten-argument fire, which obtains one event from EventModule,
 * sets the context through setContext and each field directly, then fires it. The integer
 * overloads turn value and total into decimal strings. Callers without RushLteEventParams get the
 * main context with empty LTE fields.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEventField;
import com.dralevia.engine.events.RushLteEventParams;

@AppsFlierEvent(eventName = "currencyget")
public class GetHardEvent extends Event {

    //Values
    @FirebaseEventField(fieldName = "value")
    @AppsflierTrackingField(fieldName = "value")
    private String value;

    @AppsflierTrackingField(fieldName = "total")
    private String total;

    //Currency Details
    @FirebaseEventField(fieldName = "virtual_currency_name")
    @AppsflierTrackingField(fieldName = "currency_name")
    private String currencyName;

    @AppsflierTrackingField(fieldName = "currency_type")
    private String currencyType;

    //Placements:
    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    @AppsflierTrackingField(fieldName = "lte_id")
    private String lteId;

    @AppsflierTrackingField(fieldName = "lte_name")
    private String lteName;

    @AppsflierTrackingField(fieldName = "bucket_id")
    private String bucketId;

    /**
     * Returns a fixed 10 as this event's AppsFlyer logging percent, overriding the value inherited
     * from Event; the result does not depend on any field.
     */
    @Override
    public int getAppsFlyerLoggingPercent() {
        return 10;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setLteId(String lteId) {
        this.lteId = lteId;
    }

    public void setLteName(String lteName) {
        this.lteName = lteName;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Converts both integers by string concatenation, so a value of 25 and a total of 140 are
     * forwarded as "25" and "140". Negative numbers keep their minus sign.
     */
    public static void fire(String currencyType, String currencyName, String placement, String placementType, int value, int total) {
        fire(currencyType, currencyName, placement, placementType, value + "", total + "");
    }

    public static void fire(String currencyType, String currencyName, String placement, String placementType, int value, int total, RushLteEventParams rushLteEventParams) {
        fire(currencyType, currencyName, placement, placementType, value + "", total + "", rushLteEventParams);
    }

    /**
     * This is the default path when no LTE data exists: context becomes "main", and lteId, lteName
     * and bucketId become empty strings rather than null.
     */
    public static void fire(String currencyType, String currencyName, String placement, String placementType, String value, String total) {
        fire(currencyType, currencyName, placement, placementType, value, total, "main", "", "", "");
    }

    public static void fire(String currencyType, String currencyName, String placement, String placementType, String value, String total, RushLteEventParams rushLteEventParams) {
        // A null params object is routed to the six-argument overload, which applies the same
        // main-context defaults as calling that overload directly.
        if(rushLteEventParams == null) {
            fire(currencyType, currencyName, placement, placementType, value, total);
        } else {
            // Each of the four LTE values is read from the params object as returned by its
            // getter; nulls are not replaced by defaults here.
            fire(currencyType, currencyName, placement, placementType, value, total, rushLteEventParams.getContext(), rushLteEventParams.getLteId(), rushLteEventParams.getLteName(), rushLteEventParams.getBucketId());
        }
    }

    private static void fire(String currencyType, String currencyName, String placement, String placementType, String value, String total, String context, String lteId, String lteName, String bucketId) {
        final EventModule eventModule = API.get(EventModule.class);
        GetHardEvent getHardEvent = eventModule.obtainFreeEvent(GetHardEvent.class);

        // The context goes through the inherited setContext, while every other value is written
        // straight into this class's annotated fields.
        getHardEvent.setContext(context);
        getHardEvent.currencyType = currencyType;
        getHardEvent.currencyName = currencyName;
        getHardEvent.placement = placement;
        getHardEvent.placementType = placementType;
        getHardEvent.value = value;
        getHardEvent.total = total;

        getHardEvent.lteId = lteId;
        getHardEvent.lteName = lteName;
        getHardEvent.bucketId = bucketId;

        eventModule.fireEvent(getHardEvent);
    }
}
