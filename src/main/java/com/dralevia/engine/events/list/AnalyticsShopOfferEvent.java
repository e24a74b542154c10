/*
 * Offer event annotated offer for both trackers, with status, placement, offer id, sku, sku group
 * and placement type each reported under a matching field name. The four-argument fire works out
 * the group from the sku through SkuUtils and delegates. The five-argument fire accepts an
 * override group, fills an instance obtained from EventModule and sets the placement type from the
 * LTE state in the save data at fire time.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.utils.SkuUtils;

@AppsFlierEvent(eventName = "offer")
@TrackingEvent(eventName = "offer")
public class AnalyticsShopOfferEvent extends Event {
    @TrackingField(fieldName = "status")
    @AppsflierTrackingField(fieldName = "status")
    private String status;

    @TrackingField(fieldName = "placement")
    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @TrackingField(fieldName = "offer_id")
    @AppsflierTrackingField(fieldName = "offer_id")
    private String offerId;
    @TrackingField(fieldName = "sku")
    @AppsflierTrackingField(fieldName = "sku")
    private String sku;
    @TrackingField(fieldName = "sku_group")
    @AppsflierTrackingField(fieldName = "sku_group")
    private String skuGroup;

    @TrackingField(fieldName = "placement_type")
    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;


    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSkuGroup(String skuGroup) {
        this.skuGroup = skuGroup;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static void fire(String status, String placement, String offerId, String sku) {
        // A null sku becomes the empty string before SkuUtils sees it, and that empty string is
        // also what gets reported.
        if (sku == null) sku = "";
        String skuGroup = SkuUtils.getSkuGroup(sku);
        // If SkuUtils returns null here, the callee sees a null override and runs the same lookup
        // a second time.
        fire(status, placement, offerId, sku, skuGroup);
    }

    public static void fire(String status, String placement, String offerId, String sku, String skuGroupOveride) {
        if (sku == null) sku = "";
        // A null override falls back to the sku lookup. Any non-null value, even an empty one, is
        // used exactly as given.
        String skuGroup = skuGroupOveride == null ? SkuUtils.getSkuGroup(sku) : skuGroupOveride;

        AnalyticsShopOfferEvent instance = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
        instance.setOfferId(offerId);
        instance.setSku(sku);
        instance.setSkuGroup(skuGroup);

        instance.setStatus(status);
        instance.setPlacement(placement);

        // Read from ASaveData on each fire. The type is LTE while inLTE() is true and main
        // otherwise.
        boolean inLTE = API.get(ASaveData.class).inLTE();
        instance.setPlacementType(inLTE ? "LTE" : "main");

        API.get(EventModule.class).fireEvent(instance);
    }
}
