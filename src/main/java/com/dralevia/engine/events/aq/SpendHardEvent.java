/*
 * Holds a currency spend reported as "currencyspend": currency name and type, item, placement,
 * placement type, total and value, all as strings. There is no fire method, so callers obtain the
 * instance, fill it through the setters and fire it. Three fields also carry @FirebaseEventField
 * keys: currency name as "virtual_currency_name", item as "item_name" and value as "value".
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.FirebaseEventField;

@AppsFlierEvent(eventName = "currencyspend")
public class SpendHardEvent extends Event {

    @AppsflierTrackingField(fieldName = "currency_name")
    @FirebaseEventField(fieldName = "virtual_currency_name")
    private String currencyName;

    @AppsflierTrackingField(fieldName = "currency_type")
    private String currencyType;

    @AppsflierTrackingField(fieldName = "item")
    @FirebaseEventField(fieldName = "item_name")
    private String item;

    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    @AppsflierTrackingField(fieldName = "total")
    private String total;

    @AppsflierTrackingField(fieldName = "value")
    @FirebaseEventField(fieldName = "value")
    private String value;

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setItem(String item) {
        this.item = item;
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
     * Overrides Event's value with a fixed 10 for this event type.
     */
    @Override
    public int getAppsFlyerLoggingPercent() {
        return 10;
    }
}
