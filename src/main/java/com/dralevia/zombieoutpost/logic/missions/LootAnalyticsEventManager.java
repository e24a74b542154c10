/*
 * Gathers loot counters from game events into one DTO and reports them in batches. The first event
 * after a report starts a countdown from a remote-config delay, and game ticks run that countdown
 * down. When it reaches zero, the DTO is fired as a MissionLootEvent and then zeroed.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MilitaryGearItemDismissedEvent;
import com.dralevia.zombieoutpost.events.MilitaryGearItemEquippedEvent;
import com.dralevia.zombieoutpost.events.MissionLootEvent;
import com.dralevia.zombieoutpost.events.missions.InGameLootEvent;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;

import lombok.Data;

public class LootAnalyticsEventManager implements EventListener {

	private final LootEventDTO lootEventDTO;

	private boolean dirty;
	private float timer;

	public LootAnalyticsEventManager() {
		API.get(EventModule.class).registerEventListener(this);

		lootEventDTO = new LootEventDTO();
	}

	/**
	 * Only the first event after a report sets the timer, so later events do not push the report
	 * back.
	 */
	private void setDirty() {
		if (!dirty) {
			dirty = true;
			timer = API.get(PlatformUtils.class).Firebase().getRCInt("loot_data_report_cron_delay");
		}
	}

	@EventHandler
	public void onGameTickEvent(GameTickEvent gameTickEvent) {
		if (dirty) {
			timer -= gameTickEvent.delta;
			if (timer <= 0) {
				// The DTO is fired before it is reset, so the event reads the totals gathered
				// since the last report.
				MissionLootEvent.fire(lootEventDTO);
				lootEventDTO.reset();
				dirty = false;
			}
		}
	}

	@EventHandler
	public void onLooted(InGameLootEvent lootEvent) {
    	setDirty();

    	lootEventDTO.shovelsSpent++;

		if (API.get(SaveData.class).get().getMissionsData().getNewMilitaryGearSkinDropCounter() == 0 && API.get(MissionsManager.class).isNewSkin()) {
			// skin drop
			lootEventDTO.skinCount++;
		}

		LootingSystem lootingSystem = API.get(LootingSystem.class);
		if (lootingSystem.isAutoLooting()) {
			lootEventDTO.autoLootCount++;
		}
	}

	@EventHandler
	public void onItemEquippedEvent(MilitaryGearItemEquippedEvent gearItemEquippedEvent) {
		setDirty();
		lootEventDTO.equipCount++;
	}

	/**
	 * Dismissed items count as not found while auto-looting and as drops otherwise; both add the
	 * event's dismissed amount.
	 */
	@EventHandler
	public void onItemDroppedEvent(MilitaryGearItemDismissedEvent event) {
		setDirty();

		LootingSystem lootingSystem = API.get(LootingSystem.class);
		if (lootingSystem.isAutoLooting()) {
			lootEventDTO.notFoundCount += event.getDismissedAmount();
		} else {
			lootEventDTO.dropCount += event.getDismissedAmount();
		}
	}


	@Data
	public static class LootEventDTO {
		private int shovelsSpent;
		private int autoLootCount;
		private int notFoundCount;
		private int dropCount;
		private int equipCount;
		private int skinCount;

		/**
		 * Is true only once a shovel has been spent; the other counters alone do not count as
		 * data.
		 */
		public boolean hasData() {
			return shovelsSpent != 0;
		}

		public void reset() {
			shovelsSpent = 0;
			autoLootCount = 0;
			notFoundCount = 0;
			dropCount = 0;
			equipCount = 0;
			skinCount = 0;
		}
	}
}
