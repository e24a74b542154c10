/*
 * Builds a tracked loot event from a LootEventDTO plus the shared mission snapshot. fire copies
 * six counters from the DTO, calls configure to fill the inherited progress fields, then fires.
 * Each counter goes to both trackers under the same name, except the drop and equip counts.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.missions.LootAnalyticsEventManager;

@AppsFlierEvent(eventName = "loot")
@TrackingEvent(eventName = "loot")
public class MissionLootEvent extends MissionGenericEvent {

	@TrackingField(fieldName = "not_found_count")
	@AppsflierTrackingField(fieldName = "not_found_count")
	private int notFoundCount;

	/**
	 * The two trackers use different keys for this value, drop_count and dropped_count.
	 * equip_count and equipped_count below differ in the same way.
	 */
	@TrackingField(fieldName = "drop_count")
	@AppsflierTrackingField(fieldName = "dropped_count")
	private int droppedCount;

	@TrackingField(fieldName = "equip_count")
	@AppsflierTrackingField(fieldName = "equipped_count")
	private int equippedCount;

	@TrackingField(fieldName = "autoloot_count")
	@AppsflierTrackingField(fieldName = "autoloot_count")
	private int autoLootCount;

	@TrackingField(fieldName = "skin_count")
	@AppsflierTrackingField(fieldName = "skin_count")
	private int skinCount;

	@TrackingField(fieldName = "shovels_spent")
	@AppsflierTrackingField(fieldName = "shovels_spent")
	private int shovelsSpend;

	public static void fire(LootAnalyticsEventManager.LootEventDTO dto) {
		EventModule eventModule = API.get(EventModule.class);
		MissionLootEvent event = eventModule.obtainFreeEvent(MissionLootEvent.class);

		event.shovelsSpend = dto.getShovelsSpent();
		event.autoLootCount = dto.getAutoLootCount();
		event.notFoundCount = dto.getNotFoundCount();
		event.droppedCount = dto.getDropCount();
		event.equippedCount = dto.getEquipCount();
		event.skinCount = dto.getSkinCount();

		// configure must run before fireEvent; without it, this call would not set the inherited
		// progress fields.
		event.configure();

		eventModule.fireEvent(event);
	}
}
