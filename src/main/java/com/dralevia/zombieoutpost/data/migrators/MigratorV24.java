/*
 * Writes tutorial step values into the tutorial map for features the player has already reached.
 * Some are unconditional, some depend on global level, and others on a combined live fight
 * encounter index. Players at an encounter index of 2 or less also have their active quest and
 * campaign cursor cleared, and their loot shovels raised to at least 5.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigratorV24 extends ADataMigrator {

	private static final Logger log = LoggerFactory.getLogger(MigratorV24.class);

	@Override
	public void execute (APlayerData playerData, String localTimestamp) {
		migrateTutorials();
	}

	private void migrateTutorials () {
		PlayerData playerData = API.get(SaveData.class).get();
		int globalLevel = playerData.globalLevel;

		ASaveData aSaveData = API.get(ASaveData.class);
		// Tutorial steps come from the ASaveData service, which is looked up separately from the
		// SaveData used for the player's level.
		ObjectIntMap<String> tutorialsMap = aSaveData.get().tutorialSteps;

		// Things that don't depend on level
		tutorialsMap.put("intro-tutorial", 1);
		tutorialsMap.put("realtime-fight-tutorial", 5);

		// Things that depend on level
		if (globalLevel > 0) {
			tutorialsMap.put("daily_streak_tutorial", 1);
		}
		if (globalLevel > 1) {
			tutorialsMap.put("funds_tutorial", 1);
		}
		if (globalLevel > 2) {
			tutorialsMap.put("spinner_tutorial", 2);
		}
		if (globalLevel > 0) {
			tutorialsMap.put("global_leaderboards_tutorial", 2);
		}
		// This reads the same global level as the other checks, and >= 2 here is the same
		// condition as > 1.
		if (playerData.globalLevel >= 2) {
			tutorialsMap.put("autoloot_tutorial", 2);
		}
		if (globalLevel > 4) {
			tutorialsMap.put("daily_tasks_tutorial", 1);
		}

		// Things that depend on combat level
		LiveFightSaveData liveFightSaveData = playerData.getLiveFightSaveData();
		// Location, level and encounter are folded into one global encounter index, and every
		// combat threshold below is compared against it.
		int currentCombatLevel = LiveFightSystem.toGlobalEncounterIndex(liveFightSaveData.getLocation(), liveFightSaveData.getLevel(), liveFightSaveData.getEncounter());

		// Early fighters lose their active quest and campaign cursor on the save returned by
		// LiveFightSystem.getSave(). Their shovel count is also raised to a floor of 5, so 3
		// becomes 5 while 8 is kept.
		if (currentCombatLevel <= 2) {
			LiveFightSaveData save = LiveFightSystem.getSave();

			save.setActiveQuestData(null);
			save.setActiveCampaignCursor(null);
			if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) < 5) {
				CustomCurrencyBank.setAmount(CustomCurrency.LOOT_SHOVEL, 5);
			}
		}

		// The thresholds are independent checks and are not in order. For example, index 10
		// unlocks the shovel, tactical gear, pets and walkie talkie tutorials.
		if (currentCombatLevel >= 6) {
			tutorialsMap.put("shovel_upgrade_tutorial", 2);
		}
		if (currentCombatLevel >= 34) {
			tutorialsMap.put("asm_events_tutorial", 2);
		}
		if (currentCombatLevel >= 10) {
			tutorialsMap.put("walkie_talkie_tutorial", 1);
		}
		if (currentCombatLevel >= 4) {
			tutorialsMap.put("tactical_gears_tutorial", 2);
		}
		if (currentCombatLevel >= 8) {
			tutorialsMap.put("pets_tutorial", 3);
		}
		if (currentCombatLevel >= 15) {
			tutorialsMap.put("endless_graveyard_tutorial", 1);
		}
		if (currentCombatLevel >= 18) {
			tutorialsMap.put("pet_run_tutorial", 1);
		}
		// This check is strict, so index 25 does not get the arena tutorial but index 26 does.
		if (currentCombatLevel > 25) {
			tutorialsMap.put("arena_tutorial", 1);
		}
	}
}
