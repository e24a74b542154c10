/*
 * Fires the "item_get" analytics event when a consumable item is obtained. fire gets an instance
 * from the event module, fills the four annotated fields and passes it to fireEvent. The
 * annotations map each field to its tracking key.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "item_get")
public class ConsumableItemGetEvent extends Event {
    public static void fire(String itemName, int itemAmount, String placement, String placementType) {
        EventModule eventModule = API.get(EventModule.class);
        // All four fields are assigned before firing, so none keeps a value from whatever instance
        // obtainFreeEvent returns.
        ConsumableItemGetEvent consumableItemGetEvent = eventModule.obtainFreeEvent(ConsumableItemGetEvent.class);

        consumableItemGetEvent.itemName = itemName;
        consumableItemGetEvent.itemAmount = itemAmount;
        consumableItemGetEvent.placement = placement;
        consumableItemGetEvent.placementType = placementType;

        // The argument values are kept as given; nothing here checks for null names or a zero or
        // negative amount.
        eventModule.fireEvent(consumableItemGetEvent);
    }

    @AppsflierTrackingField(fieldName = "item_name")
    private String itemName;

    @AppsflierTrackingField(fieldName = "item_amount")
    private int itemAmount;

    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;
}
