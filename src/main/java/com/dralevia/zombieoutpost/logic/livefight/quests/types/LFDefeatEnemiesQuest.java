/*
 * Tracks a live-fight quest that counts enemy kills of any kind. read loads the target from key
 * "n" (default 1), which doubles as the maximum progress. Every enemy-killed event adds one to the
 * persisted progress and then reports the change. generate draws the target from the
 * defeat-enemies bounds in the config and writes it under the same "n" key.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEnemyKilledEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGeneratedTemplate;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationContext;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestGenerationUtils;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestType;

public class LFDefeatEnemiesQuest implements ILFQuest {

	private BigNumber amount;

	public BigNumber getAmount() {
		return amount;
	}

	@Override
	public LFQuestType getType() {
		return LFQuestType.DEFEAT_ENEMIES;
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// A missing "n" gives a target of 1.
		amount = BigNumber.make(jsonData.getInt("n", 1));
	}

	@Override
	public BigNumber getMaxProgress() {
		return amount;
	}

	@Override
	public CharSequence getDescription() {
		return API.get(Localization.class).format(I18NKeys.DEFEAT_N_ENEMIES.getKey(), amount.getFriendlyString());
	}

	@Override
	public void goToSource() {
	}

	@EventHandler
	public void onKill(LiveFightEnemyKilledEvent event) {
		// There is no boss check here, unlike the boss quest, so boss kills count toward this
		// quest as well.
		addToPersistedProgress(BigNumber.ONE);
		reportProgressChange();
	}

	@Override
	public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
		// The minimum and maximum come from the defeat-enemies section of the generation config,
		// so changing those values changes the size of generated quests.
		int amount = LFQuestGenerationUtils.randomInRange(
			context.getConfigData().getDefeatEnemiesQuest().getTargetMin(),
			context.getConfigData().getDefeatEnemiesQuest().getTargetMax()
		);
		// The "n" fragment must keep the key that read parses, or generated quests fall back to a
		// target of 1.
		return LFQuestGenerationUtils.buildGeneratedTemplate(
			"generated_" + getType().getId() + "_" + System.nanoTime(),
			getType(),
			context.getGeneratedRewardCurrency(),
			context.getGeneratedRewardCount(),
			"\"n\":" + amount
		);
	}
}
