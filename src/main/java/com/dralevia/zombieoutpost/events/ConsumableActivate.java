/*
 * Reports an activated consumable under both the tracking event consumable_activate, with
 * consumable_name, and the AppsFlyer event item_spend, with item_name, item_amount and
 * placement_type. fire derives every value from the item data and the current SaveData.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.SaveData;

@TrackingEvent(eventName = "consumable_activate")
@AppsFlierEvent(eventName = "item_spend")
public class ConsumableActivate extends Event {

	@TrackingField(fieldName = "consumable_name")
	String name;

	@AppsflierTrackingField(fieldName = "item_name")
	private String itemName;

	@AppsflierTrackingField(fieldName = "item_amount")
	private int itemAmount;

	@AppsflierTrackingField(fieldName = "placement_type")
	private String placementType;

	public static void fire(PeacefulGearItemData peacefulGearItemData) {
		SaveData saveData = API.get(SaveData.class);

		EventModule eventModule = API.get(EventModule.class);

		ConsumableActivate event = eventModule.obtainFreeEvent(ConsumableActivate.class);
		// The same item name fills both the tracking and the AppsFlyer field, since each
		// annotation reads its own field.
		event.name = peacefulGearItemData.getName();
		event.itemName = peacefulGearItemData.getName();
		// Each activation counts as one item; placement is "LTE" when SaveData.inLTE() is true,
		// otherwise "main".
		event.itemAmount = 1;
		event.placementType = saveData.inLTE() ? "LTE" : "main";

		eventModule.fireEvent(event);
	}
}
