/*
 * Runs the endless graveyard mode as a ladder of levels, with the saved win count as progress.
 * Each won fight pays LOOT_SHOVEL currency set by the level just beaten, and each daily reset
 * grants three GRAVEYARD_KEY while the tutorial feature is active. performTransactionAndStartFight
 * only tests completion and affordability before starting the fight. The caller then reports the
 * result through onVictory or onDefeat: onVictory passes the fight cost to performSafeTransaction,
 * pays the reward and advances the count. Level lookups cap at the last configured level, and both
 * reward payloads are single instances rewritten on every read.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.EndlessGraveyardSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.EndlessGraveyardGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.EndlessGraveyardFightLoseEvent;
import com.dralevia.zombieoutpost.events.EndlessGraveyardFightWinEvent;
import com.dralevia.zombieoutpost.events.EndlessGraveyardSweepEvent;
import com.dralevia.zombieoutpost.events.GraveyardEvent;
import com.dralevia.zombieoutpost.events.missions.MissionFightStartedEvent;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.graveyard.EndlessGraveyardFightSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.EndlessGraveyardFeature;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndlessGraveyardSystem implements EventListener {

	private static final int DAILY_RESET_TICKET_RECEIVE_AMOUNT = 3;

	private static final Logger log = LoggerFactory.getLogger(EndlessGraveyardSystem.class);

	@Getter
	private final EndlessGraveyardFightSystem fightSystem = new EndlessGraveyardFightSystem();
	/**
	 * Kept apart from currentLevelRewardPayload so reading one amount never overwrites the other;
	 * both are mutated in place and returned, so a held reference changes on the next get call.
	 */
	private final RewardPayload previousLevelRewardPayload;
	private final RewardPayload currentLevelRewardPayload;

	public static final float[] HP_RESAMPLE  = {0.04f, 0.06f, 0.08f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.12f, 0.2f };
	public static final float[] ATK_RESAMPLE = {0.6f,  0.7f,  0.8f,  0.8f, 0.9f, 0.9f, 0.95f, 1f, 1f, 1.1f     };

	public EndlessGraveyardSystem() {
		previousLevelRewardPayload = initLevelRewardsPayload();
		currentLevelRewardPayload = initLevelRewardsPayload();
		// Registering is what routes DailyResetEvent to onDailyReset.
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * Builds a payload with one LOOT_SHOVEL entry and no amount yet; the reward getters set the
	 * amount from level data before each use.
	 */
	private RewardPayload initLevelRewardsPayload() {
		CurrencyPayload currencyPayload = new CurrencyPayload();
		currencyPayload.setType(CustomCurrency.LOOT_SHOVEL);
		RewardPayload rewardPayload = new RewardPayload();
		rewardPayload.getRewards().add(currencyPayload);
		rewardPayload.setOriginType("reward");
		rewardPayload.setOrigin("endless_graveyard");
		return rewardPayload;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDailyReset(DailyResetEvent event) {
		TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
		// Keys are granted only while the tutorial feature reports ACTIVE; in any other state the
		// reset grants nothing.
		boolean active = tutorialFeatureManager.getFeature(EndlessGraveyardFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
		if (!active) {
			return;
		}
		CurrencyPayload ticketPayload = generateDailyTicketPayload();
		ticketPayload.silentGrant();
	}

	private CurrencyPayload generateDailyTicketPayload() {
		CurrencyPayload ticketPayload = new CurrencyPayload();
		ticketPayload.setType(CustomCurrency.GRAVEYARD_KEY);
		ticketPayload.setCurrencyAmount(DAILY_RESET_TICKET_RECEIVE_AMOUNT);
		ticketPayload.setOriginType("reward");
		ticketPayload.setOrigin("daily_reset");
		ticketPayload.setForceAdd(false);
		return ticketPayload;
	}

	/**
	 * Pays the last beaten level's reward again, e.g. win count 3 pays level 2's shovelsPerRun.
	 * With zero wins the payload is null and nothing happens; otherwise EndlessGraveyardSweepEvent
	 * fires after the grant.
	 */
	public void claimPrevious() {
		RewardPayload rewardPayload = getPreviousRewardPayload();
		if (rewardPayload == null) {
			return;
		}

		API.get(TransactionManager.class).grantReward(rewardPayload, null, false, true);
		API.get(EventModule.class).quickFire(EndlessGraveyardSweepEvent.class);
	}

	/**
	 * Index of the level to show, capped at the last one: with 10 levels a win count of 4 gives 4,
	 * and 10 (all beaten) gives 9.
	 */
	public static int getCurrentLevel() {
		return Math.min(getMaxWinCount() - 1, getWinCount());
	}

	/**
	 * Only checks that levels remain and that the cost is affordable; no currency is taken here,
	 * and the cost is passed to performSafeTransaction in onVictory.
	 */
	public void performTransactionAndStartFight() {
		if (allLevelsCompleted()) {
			return;
		}

		Cost<ICurrency> fightCost = GameData.get().getEndlessGraveyardGameData().getFightCost();
		boolean canAfford = API.get(SaveData.class).canAfford(fightCost);
		if (!canAfford) {
			return;
		}
		startFight();
	}

	public static EndlessGraveyardGameData getConfig() {
		return GameData.get().getEndlessGraveyardGameData();
	}

	/**
	 * Caps the index at levelsAmount - 1, so a win count equal to the level count still resolves
	 * to the final level.
	 */
	public static EndlessGraveyardGameData.EndlessGraveyardLevelData getLevelData(int level) {
		return getConfig().getLevelData(Math.min(level, getConfig().getLevelsAmount() - 1));
	}

	public static EndlessGraveyardGameData.EndlessGraveyardLevelData getCurrentLevelData() {
		return getEnemyData(getWinCount());
	}

	public static EndlessGraveyardGameData.EndlessGraveyardLevelData getEnemyData(int level) {
		return getLevelData(level);
	}

	public static int getWinCount() {
		return API.get(SaveData.class).get().getEndlessGraveyardSaveData().getWinCount();
	}

	public static int getMaxWinCount() {
		return getConfig().getLevelsAmount();
	}

	/**
	 * onVictory caps the win count at getMaxWinCount, so this turns true exactly when the last
	 * level is beaten.
	 */
	public static boolean allLevelsCompleted() {
		return getWinCount() >= getMaxWinCount();
	}

	/**
	 * The fight cost goes to performSafeTransaction; its first callback does the win bookkeeping,
	 * while the second only logs a warning.
	 */
	public void onVictory() {
		Cost<ICurrency> fightCost = GameData.get().getEndlessGraveyardGameData().getFightCost();
		API.get(SaveData.class).performSafeTransaction(fightCost, "endless_graveyard", "endless_graveyard_fight", () -> {
			EndlessGraveyardSaveData endlessGraveyardSaveData = API.get(SaveData.class).get().getEndlessGraveyardSaveData();

			int winCount = endlessGraveyardSaveData.getWinCount();

			// The reward is granted before the count increments, so getCurrentRewardPayload still
			// reads the level just beaten; swapping these steps would pay the next level's amount.
			grantWinReward();

			// With 10 levels, win count 9 becomes min(10, 10) = 10, and any later win stays at 10.
			endlessGraveyardSaveData.setWinCount(Math.min(getMaxWinCount(), winCount + 1));

			API.get(EventModule.class).quickFire(EndlessGraveyardFightWinEvent.class);
			// Reads the count after the update, so a win from 9 reports 10.
			GraveyardEvent.fire(endlessGraveyardSaveData.getWinCount(), GraveyardEvent.Outcome.WIN);
		}, () -> {
			log.warn("endless graveyard win could not consume fight cost");
		});
	}

	private void grantWinReward() {
		RewardPayload rewardPayload = getCurrentRewardPayload();
		API.get(TransactionManager.class).grantReward(rewardPayload, null, true);
	}

	/**
	 * A loss takes no cost and leaves the win count unchanged; the event reports the current
	 * count.
	 */
	public void onDefeat() {
		API.get(EventModule.class).quickFire(EndlessGraveyardFightLoseEvent.class);
		int winCount = API.get(SaveData.class).get().getEndlessGraveyardSaveData().getWinCount();
		GraveyardEvent.fire(winCount, GraveyardEvent.Outcome.LOSE);
	}

	public boolean canAffordFight() {
		Cost<ICurrency> fightCost = GameData.get().getEndlessGraveyardGameData().getFightCost();
		return API.get(SaveData.class).canAfford(fightCost);
	}

	/**
	 * Returns null with no wins; otherwise sets the shared payload's shovel amount from level
	 * winCount - 1, capped like getLevelData.
	 */
	public RewardPayload getPreviousRewardPayload() {
		if (API.get(SaveData.class).get().getEndlessGraveyardSaveData().getWinCount() <= 0) {
			return null;
		}

		EndlessGraveyardGameData.EndlessGraveyardLevelData currentLevelData = getLevelData(getWinCount() - 1);

		for (ARewardPayload reward : previousLevelRewardPayload.getRewards()) {
			if (reward instanceof CurrencyPayload) {
				((CurrencyPayload) reward).setCurrencyAmount(currentLevelData.getShovelsPerRun());
			}
		}

		return previousLevelRewardPayload;
	}

	/**
	 * Sets the shared payload's shovel amount from the level at the current win count, applying
	 * the same cap as getLevelData inline.
	 */
	public RewardPayload getCurrentRewardPayload() {
		int level = API.get(SaveData.class).get().getEndlessGraveyardSaveData().getWinCount();

		EndlessGraveyardGameData data = GameData.get().getEndlessGraveyardGameData();
		int levelInTable = Math.min(level, data.getLevelsAmount() - 1);
		EndlessGraveyardGameData.EndlessGraveyardLevelData levelData = data.getLevelData(levelInTable);

		for (ARewardPayload reward : currentLevelRewardPayload.getRewards()) {
			if (reward instanceof CurrencyPayload) {
				((CurrencyPayload) reward).setCurrencyAmount(levelData.getShovelsPerRun());
			}
		}

		return currentLevelRewardPayload;
	}

	private void startFight() {
		fightSystem.startFight();
		MissionFightStartedEvent.fire(MissionMode.ENDLESS_GRAVEYARD);
	}

}
