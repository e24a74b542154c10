/*
 * Tracks a quest to beat the boss at one location, level and encounter. It stores no kill count;
 * progress is derived each time from the save's current position. The position is compared field
 * by field, so progress is 1 once the player is past the target and 0 otherwise. The three change
 * events only report a change so that the progress is read again. generate picks a position some
 * encounters ahead and writes it under the same keys that read parses.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;

public class LFDefeatSpecificBossQuest implements ILFQuest {

	//indexed from 0
	private int locationIndex;
	private int levelIndex;
	private int encounterIndex;


	@Override
	public LFQuestType getType() {
		return LFQuestType.DEFEAT_BOSS;
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Missing keys default to 0, which is the first location, level and encounter.
		locationIndex = jsonData.getInt("loc", 0);
		levelIndex = jsonData.getInt("lvl", 0);
		encounterIndex = jsonData.getInt("enc", 0);

	}

	@Override
	public BigNumber getCurrentProgress() {
		// we are either on this place or not. So just see location-level and report appropriately
		int location = LiveFightSystem.getSave().getLocation();
		// The comparison is lexicographic. For a target of loc 1, lvl 2, enc 3, the save at loc 2
		// gives 1 and the save at loc 1, lvl 1 gives 0. Only at loc 1, lvl 2 does the encounter
		// decide the result.
		if (location < locationIndex) {
			return BigNumber.ZERO;
		}
		if (location > locationIndex) {
			return BigNumber.ONE;
		}
		// at this point we are in current location

		int level = LiveFightSystem.getSave().getLevel();
		if (level < levelIndex) {
			return BigNumber.ZERO;
		}
		if (level > levelIndex) {
			return BigNumber.ONE;
		}
		// at this point we are at this level

		int encounter  = LiveFightSystem.getSave().getEncounter();
		// Being at the target encounter itself (enc 3 == 3) still gives 0. Only moving past it
		// (enc 4) counts as beating the boss.
		if (encounter > encounterIndex) {
			return BigNumber.ONE;
		}
		return BigNumber.ZERO;
	}

	@Override
	public CharSequence getDescription() {
		// The location is shown by its translated title, while level and encounter are shown as
		// 1-based numbers by adding 1 to the stored indices.
		String locationTitle = GameData.get().getLiveFightGameData().getLocationMeta(locationIndex).getTitle();
		Localization localization = API.get(Localization.class);

		CharSequence translatedTitle = localization.getTranslatedKey(locationTitle);

		return localization.format(I18NKeys.KILL_SPECIFIC_BOSS.getKey(),
			translatedTitle,
			levelIndex + 1,
			encounterIndex + 1
			);
	}

	@Override
	public BigNumber getMaxProgress() {
		return BigNumber.ONE;
	}

	@Override
	public void goToSource() {
	}

	@EventHandler
	public void onLevelPass(LiveFightEncounterChangedEvent event) {
		// The handler does no counting; progress is computed in getCurrentProgress, so it only
		// signals that the position changed.
		reportProgressChange();
	}

	@EventHandler
	public void onFightLevelChanged(LiveFightLevelChangedEvent event) {
		reportProgressChange();
	}

	@EventHandler
	public void onFightLocationChanged(LiveFightLocationChangedEvent event) {
		reportProgressChange();
	}

	@Override
	public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
		// The count of encounters to clear is taken from the clear-level config bounds, and the
		// context turns that count into a target position.
		int encountersToClear = LFQuestGenerationUtils.randomInRange(
			context.getConfigData().getClearLevelQuest().getEncountersToClearMin(),
			context.getConfigData().getClearLevelQuest().getEncountersToClearMax()
		);
		LFQuestGenerationContext.EncounterProgressTarget target =
				context.resolveEncounterTarget(encountersToClear);

		// The loc, lvl and enc fragments must match the keys in read, or the target falls back to
		// index 0.
		return LFQuestGenerationUtils.buildGeneratedTemplate(
			"generated_" + getType().getId() + "_" + System.nanoTime(),
			getType(),
			context.getGeneratedRewardCurrency(),
			context.getGeneratedRewardCount(),
			"\"loc\":" + target.getLocationIndex(),
			"\"lvl\":" + target.getLevelIndex(),
			"\"enc\":" + target.getEncounterIndex()
		);
	}
}
