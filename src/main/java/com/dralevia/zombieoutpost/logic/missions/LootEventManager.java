/*
 * Batches loot statistics and reports them on a delay. The manager registers itself for events
 * when built. Each in-game loot event bumps counters in one shared DTO and, if no report is
 * pending, arms a timer from a remote config value. Game ticks count that timer down. When it runs
 * out, the DTO is fired as a MissionLootEvent and its counters are cleared.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.InGameLootEvent;
import com.dralevia.zombieoutpost.events.MissionLootEvent;
import lombok.Data;

public class LootEventManager implements EventListener {

	private boolean dirty;
	private float timer;

	@Data
	public static class LootEventDTO {
		private int shovelsSpent;
		private int autoLootCount;
		private int notFoundCount;
		private int dropCount;
		private int equipCount;
		private int skinCount;

		/**
		 * Every counted loot event increments shovelsSpent, so a zero value means nothing has been
		 * recorded since the last reset.
		 */
		public boolean hasData () {
			return shovelsSpent != 0;
		}

		public void reset () {
			shovelsSpent = 0;
			autoLootCount = 0;
			notFoundCount = 0;
			dropCount = 0;
			equipCount = 0;
			skinCount = 0;
		}
	}

	private final LootEventDTO lootEventDTO;

	public LootEventManager () {
		API.get(EventModule.class).registerEventListener(this);
		lootEventDTO = new LootEventDTO();
	}

	private void setDirty () {
		// Only the first event of a batch sets the timer; later events do not extend the delay.
		if (dirty) return;
		dirty = true;
		// grab config delay int
		timer = API.get(PlatformUtils.class).Firebase().getRCInt("loot_data_report_cron_delay");
	}

	@EventHandler
	public void onGameTickEvent (GameTickEvent event) {
		if (dirty) {
			timer -= event.delta;
			if (timer <= 0f) {
				// The event is fired before the reset, so the counts are sent before they are
				// cleared.
				MissionLootEvent.fire(lootEventDTO);
				lootEventDTO.reset();
				dirty = false;
			}
		}
	}

	@EventHandler
	public void onInGameLootEvent (InGameLootEvent event) {
		setDirty();

		lootEventDTO.shovelsSpent++;

		// A skin is counted only when the save's new-skin drop counter is zero and the missions
		// manager reports a new skin.
		if (API.get(SaveData.class).get().getMissionsData().getNewMilitaryGearSkinDropCounter() == 0 &&
			API.get(MissionsManager.class).isNewSkin()) {
			lootEventDTO.skinCount++;
		}

		if (event.isAutoLoot()) {
			lootEventDTO.autoLootCount++;
		}

		// Loot actions other than DROP, EQUIP and NOT_FOUND add to shovelsSpent only.
		switch (event.getLootAction()) {
			case DROP:
				lootEventDTO.dropCount++;
				break;
			case EQUIP:
				lootEventDTO.equipCount++;
				break;
			case NOT_FOUND:
				lootEventDTO.notFoundCount++;
				break;
		}
	}

}
