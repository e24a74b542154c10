/*
 * Tracks a live-fight quest that counts boss kills. read loads the target count from key "n"
 * (default 1), and that count is also the maximum progress. Each enemy-killed event whose fighter
 * is a boss adds one to the persisted progress and then reports the change. generate builds a
 * template whose JSON fragment uses the same "n" key, so read can load it back.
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

public class LFDefeatBossesQuest implements ILFQuest {

	private BigNumber amount;

	public BigNumber getAmount() {
		return amount;
	}

	@Override
	public LFQuestType getType() {
		return LFQuestType.DEFEAT_BOSSES;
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
		return API.get(Localization.class).format(I18NKeys.DEFEAT_N_BOSSES.getKey(), amount.getFriendlyString());
	}

	@Override
	public void goToSource() {
	}

	@EventHandler
	public void onKill(LiveFightEnemyKilledEvent event) {
		if (event.getLiveFighter().isBoss()) {
			// we killed a boss
			addToPersistedProgress(BigNumber.ONE);
			// Progress is reported after it is updated, so the reported change reflects the kill
			// that was just added.
			reportProgressChange();
		}
	}

	@Override
	public LFQuestGeneratedTemplate generate(LFQuestGenerationContext context) {
		int amount = LFQuestGenerationUtils.randomInRange(1, 3);
		// The nanoTime suffix gives templates generated at different moments different IDs, and
		// the "n" fragment carries the randomly chosen target back into read.
		return LFQuestGenerationUtils.buildGeneratedTemplate(
			"generated_" + getType().getId() + "_" + System.nanoTime(),
			getType(),
			context.getGeneratedRewardCurrency(),
			context.getGeneratedRewardCount(),
			"\"n\":" + amount
		);
	}
}
