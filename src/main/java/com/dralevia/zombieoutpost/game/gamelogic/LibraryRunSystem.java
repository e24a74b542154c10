/*
 * Runs the library run mode as a level ladder, with the saved win count as progress. Each won
 * fight pays LIBRARY_TICKET currency set by the level just beaten, and each daily reset grants
 * three LIBRARY_KEY while the tutorial feature is active. performTransactionAndStartFight checks
 * completion and affordability before starting the fight. onWin passes the fight cost to
 * performSafeTransaction, pays the reward and advances the count, while onLose only fires events.
 * Level indices are clamped at both ends, and both reward payloads are single instances rewritten
 * on each read.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.math.MathUtils;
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
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.libraryrun.LibraryRunGameData;
import com.dralevia.zombieoutpost.data.libraryrun.LibraryRunSaveData;
import com.dralevia.zombieoutpost.events.ModeEvent;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunEvent;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunFightLoseEvent;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunFightWinEvent;
import com.dralevia.zombieoutpost.events.missions.MissionFightStartedEvent;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.libraryrun.LibraryRunFightSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.LibraryRunFeature;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryRunSystem implements EventListener {

	private static final int DAILY_RESET_TICKET_RECEIVE_AMOUNT = 3;

	private static final Logger log = LoggerFactory.getLogger(LibraryRunSystem.class);

	@Getter
	private final LibraryRunFightSystem fightSystem = new LibraryRunFightSystem();
	/**
	 * Separate instances so the previous-level and current-level amounts do not overwrite each
	 * other; callers receive these shared objects, whose amounts change on the next get call.
	 */
	private final RewardPayload previousLevelRewardPayload;
	private final RewardPayload currentLevelRewardPayload;

	public LibraryRunSystem() {
		previousLevelRewardPayload = initLevelRewardsPayload();
		currentLevelRewardPayload = initLevelRewardsPayload();
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * One LIBRARY_TICKET entry with no amount yet; getPreviousRewardPayload and
	 * getCurrentRewardPayload fill it from level data.
	 */
	private RewardPayload initLevelRewardsPayload() {
		CurrencyPayload currencyPayload = new CurrencyPayload();
		currencyPayload.setType(CustomCurrency.LIBRARY_TICKET);
		RewardPayload rewardPayload = new RewardPayload();
		rewardPayload.getRewards().add(currencyPayload);
		rewardPayload.setOriginType("reward");
		rewardPayload.setOrigin("library_run_level_reward");
		return rewardPayload;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDailyReset(DailyResetEvent event) {
		TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
		// Keys are granted only while the tutorial feature is ACTIVE; the grant is silent and uses
		// LIBRARY_KEY, a different currency from the level reward.
		boolean active = tutorialFeatureManager.getFeature(LibraryRunFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
		if (!active) {
			return;
		}
		CurrencyPayload ticketPayload = generateDailyTicketPayload();
		ticketPayload.silentGrant();
	}

	private CurrencyPayload generateDailyTicketPayload() {
		CurrencyPayload ticketPayload = new CurrencyPayload();
		ticketPayload.setType(CustomCurrency.LIBRARY_KEY);
		ticketPayload.setCurrencyAmount(DAILY_RESET_TICKET_RECEIVE_AMOUNT);
		ticketPayload.setOriginType("reward");
		ticketPayload.setOrigin("daily_reset");
		ticketPayload.setForceAdd(false);
		return ticketPayload;
	}

	/**
	 * Pays the last beaten level's tickets again; with zero wins there is no payload and nothing
	 * happens. Unlike the graveyard version, no sweep event fires.
	 */
	public void claimPrevious() {
		RewardPayload rewardPayload = getPreviousRewardPayload();
		if (rewardPayload == null) {
			return;
		}

		API.get(TransactionManager.class).grantReward(rewardPayload, null, false, true);
	}

	/**
	 * Capped at the last level: with 8 levels a win count of 8 gives 7.
	 */
	public static int getCurrentLevel() {
		return Math.min(getMaxWinCount() - 1, getWinCount());
	}

	/**
	 * Returns without starting when every level is won or the cost is unaffordable; no currency is
	 * taken here.
	 */
	public void performTransactionAndStartFight() {
		if (allLevelsCompleted()) {
			return;
		}

		Cost<ICurrency> fightCost = GameData.get().getLibraryRunGameData().getFightCost();
		boolean canAfford = API.get(SaveData.class).canAfford(fightCost);
		if (!canAfford) {
			return;
		}
		startFight();
	}

	public static LibraryRunGameData getConfig() {
		return GameData.get().getLibraryRunGameData();
	}

	public static LibraryRunGameData.LibraryRunLevelData getLevelData(int level) {
		// Clamps at both ends, so with 8 levels -1 maps to 0 and 12 maps to 7.
		int clampedLevel = MathUtils.clamp(level, 0, getConfig().getLevelsAmount() - 1);
		return getConfig().getLevelData(clampedLevel);
	}

	public static LibraryRunGameData.LibraryRunLevelData getCurrentLevelData() {
		return getEnemyData(getWinCount());
	}

	public static LibraryRunGameData.LibraryRunLevelData getEnemyData(int level) {
		return getLevelData(level);
	}

	public static int getWinCount() {
		return API.get(SaveData.class).get().getLibraryRunSaveData().getWinCount();
	}

	public static int getMaxWinCount() {
		return getConfig().getLevelsAmount();
	}

	/**
	 * Becomes true once onWin has pushed the count to the level total, which is also the cap onWin
	 * applies.
	 */
	public static boolean allLevelsCompleted() {
		return getWinCount() >= getMaxWinCount();
	}

	/**
	 * The fight cost is passed to performSafeTransaction; the first callback pays the reward and
	 * advances progress, the second only logs a warning.
	 */
	public void onWin() {
		Cost<ICurrency> fightCost = GameData.get().getLibraryRunGameData().getFightCost();
		API.get(SaveData.class).performSafeTransaction(fightCost, "library_run", "library_run_fight", () -> {
			LibraryRunSaveData libraryRunSaveData = API.get(SaveData.class).get().getLibraryRunSaveData();

			int winCount = libraryRunSaveData.getWinCount();

			// Must run before setWinCount, because getCurrentRewardPayload reads the win count;
			// paying after the increment would use the next level's ticket amount.
			grantWinReward();

			// With 8 levels, 6 becomes 7, and 7 becomes min(8, 8) = 8, after which
			// allLevelsCompleted is true.
			int nextWinCount = Math.min(getMaxWinCount(), winCount + 1);
			libraryRunSaveData.setWinCount(nextWinCount);

			API.get(EventModule.class).quickFire(LibraryRunFightWinEvent.class);
			// The event carries the new count, so winning from 6 reports 7.
			LibraryRunEvent.fire(nextWinCount, ModeEvent.Outcome.WIN);
		}, () -> {
			log.warn("library run win could not consume fight cost");
		});
	}

	private void grantWinReward() {
		RewardPayload rewardPayload = getCurrentRewardPayload();
		API.get(TransactionManager.class).grantReward(rewardPayload, null, true);
	}

	/**
	 * A loss takes no cost and leaves progress unchanged; the event reports the current count.
	 */
	public void onLose() {
		API.get(EventModule.class).quickFire(LibraryRunFightLoseEvent.class);
		int winCount = API.get(SaveData.class).get().getLibraryRunSaveData().getWinCount();
		LibraryRunEvent.fire(winCount, ModeEvent.Outcome.LOSE);
	}

	public boolean canAffordFight() {
		Cost<ICurrency> fightCost = GameData.get().getLibraryRunGameData().getFightCost();
		return API.get(SaveData.class).canAfford(fightCost);
	}

	/**
	 * Example: win count 3 sets the tickets from level 2. The index goes through getLevelData, so
	 * it is clamped like any other lookup.
	 */
	public RewardPayload getPreviousRewardPayload() {
		int winCount = API.get(SaveData.class).get().getLibraryRunSaveData().getWinCount();
		if (winCount <= 0) {
			return null;
		}

		int previousLevel = winCount - 1;
		LibraryRunGameData.LibraryRunLevelData currentLevelData = getLevelData(previousLevel);

		for (ARewardPayload reward : previousLevelRewardPayload.getRewards()) {
			if (reward instanceof CurrencyPayload) {
				((CurrencyPayload) reward).setCurrencyAmount(currentLevelData.getLibraryTicketsPerRun());
			}
		}

		return previousLevelRewardPayload;
	}

	public RewardPayload getCurrentRewardPayload() {
		// Goes through getCurrentLevelData, so after all levels are won the amount comes from the
		// final level via the clamp.
		LibraryRunGameData.LibraryRunLevelData levelData = getCurrentLevelData();

		for (ARewardPayload reward : currentLevelRewardPayload.getRewards()) {
			if (reward instanceof CurrencyPayload) {
				((CurrencyPayload) reward).setCurrencyAmount(levelData.getLibraryTicketsPerRun());
			}
		}

		return currentLevelRewardPayload;
	}

	private void startFight() {
		fightSystem.startFight();
		MissionFightStartedEvent.fire(MissionMode.LIBRARY_RUN);
	}

}
