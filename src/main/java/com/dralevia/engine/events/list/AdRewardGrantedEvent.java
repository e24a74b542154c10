/*
 * Event describing a granted ad reward, annotated ad_watch for TrackingEvent and rv_finish for
 * AppsFlierEvent. The placement is labelled goal for the first and placement for the second. Four
 * static fire overloads all funnel into the ten-argument one, which obtains an instance from
 * EventModule, copies every argument into it and fires it. The shorter overloads fill in context
 * main, empty strings for the lte id, lte name and bucket id, and interstitial false unless the
 * caller supplies them.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "rv_finish")
@TrackingEvent(eventName = "ad_watch")
public class AdRewardGrantedEvent extends Event {

    @TrackingField(fieldName = "goal")
    @AppsflierTrackingField(fieldName = "placement")
    private String placement = "";

    /**
     * Zero unless it is set; the value is reported under ad_revenue.
     */
    @TrackingField(fieldName = "ad_revenue")
    private double adRevenue = 0f;

    /**
     * Carries only the AppsFlier annotation and has no TrackingField name.
     */
    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    @TrackingField(fieldName = "is_interstitial")
    private boolean interstitial;

    /**
     * Has no tracking annotation of any kind; code reads it through isFree.
     */
    private boolean isFree;


    @TrackingField(fieldName = "bucket_id")
    private String bucketId;

    @TrackingField(fieldName = "lte_id")
    private String lteId;

    @TrackingField(fieldName = "lte_name")
    private String lteName;

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacementType() {
        return placementType;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public double getAdRevenue() {
        return adRevenue;
    }

    public void setAdRevenue(double adRevenue) {
        this.adRevenue = adRevenue;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setLteId(String lteId) {
        this.lteId = lteId;
    }

    public void setLteName(String lteName) {
        this.lteName = lteName;
    }

    public static void fire(String placement, String placementType, double adRevenue,
                            boolean isFree, boolean analyticsSilent) {
        // Example: fire("shop", "x", 0.5, false, false) becomes the full call with context main,
        // lteId, lteName and bucketId all empty, and interstitial false.
        fire(placement, placementType, adRevenue, isFree, analyticsSilent, "main", "", "", "", false);
    }

    public static void fire(String placement, String placementType, double adRevenue,
                            boolean isFree, boolean analyticsSilent, boolean interstitial) {
        // Same defaults as the five-argument form, except that interstitial is passed through.
        fire(placement, placementType, adRevenue, isFree, analyticsSilent, "main", "", "", "", interstitial);
    }

    public static void fire(String placement, String placementType, double adRevenue,
                            boolean isFree, boolean analyticsSilent, String context, String lteId, String lteName, String bucketId) {
        // Keeps the context and LTE data the caller supplies and defaults interstitial to false.
        fire(placement, placementType, adRevenue, isFree, analyticsSilent, context, lteId, lteName, bucketId, false);
    }

    public static void fire(String placement, String placementType, double adRevenue,
                            boolean isFree, boolean analyticsSilent, String context, String lteId, String lteName, String bucketId, boolean interstitial) {
        EventModule eventModule = API.get(EventModule.class);
        AdRewardGrantedEvent adWatchEvent = eventModule.obtainFreeEvent(AdRewardGrantedEvent.class);
        // The single analyticsSilent argument drives both setAnalyticsSilent and setSkipped, so an
        // event sent silent is also marked skipped.
        adWatchEvent.setAnalyticsSilent(analyticsSilent);
        adWatchEvent.setSkipped(analyticsSilent);

        // The context comes from the caller here; the shorter overloads pass main.
        adWatchEvent.setContext(context);

        adWatchEvent.placement = placement;
        adWatchEvent.placementType = placementType;
        adWatchEvent.adRevenue = adRevenue;
        adWatchEvent.isFree = isFree;
        adWatchEvent.interstitial = interstitial;

        // The parameters come in the order lteId, lteName, bucketId, which differs from the order
        // the fields are declared in. Each string is stored as given, null included.
        adWatchEvent.lteId = lteId;
        adWatchEvent.lteName = lteName;
        adWatchEvent.bucketId = bucketId;
        eventModule.fireEvent(adWatchEvent);
    }
}
