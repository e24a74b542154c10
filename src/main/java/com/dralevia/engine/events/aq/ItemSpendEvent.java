/*
 * Reports an item being spent to AppsFlyer as item_spend, with item name, amount, value, placement
 * and placement type. Unlike ItemGetEvent, it carries no LTE or context data. fire copies its five
 * arguments into the annotated fields and fires the event through EventModule.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "item_spend")
public class ItemSpendEvent extends Event {
    @AppsflierTrackingField(fieldName = "item_name")
    private String itemName;

    @AppsflierTrackingField(fieldName = "item_amount")
    private int itemAmount;

    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    @AppsflierTrackingField(fieldName = "item_value")
    private int itemValue;

    /**
     * itemAmount and itemValue are both ints and sit next to each other, so the compiler does not
     * check their order in a call.
     */
    public static void fire(String itemName, int itemAmount, int itemValue, String placement, String placementType) {
        EventModule eventModule = API.get(EventModule.class);
        ItemSpendEvent getItemEvent = eventModule.obtainFreeEvent(ItemSpendEvent.class);
        getItemEvent.itemName = itemName;
        getItemEvent.itemAmount = itemAmount;
        getItemEvent.placement = placement;
        getItemEvent.placementType = placementType;
        getItemEvent.itemValue = itemValue;
        eventModule.fireEvent(getItemEvent);
    }
}
