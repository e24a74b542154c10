/*
 * Event whose class annotations name it for two trackers, and whose sku field is reported under
 * the same name to both.
 */
package com.dralevia.engine.events;

/**
 * Tracked once per player, on the first real-money purchase, with its SKU.
 */
@AppsFlierEvent(eventName = "first_purchase")
@TrackingEvent(eventName = "first_purchase")
public class FirstPurchaseEvent extends Event {

    @AppsflierTrackingField(fieldName = "sku")
    @TrackingField(fieldName = "sku")
    private String sku;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
