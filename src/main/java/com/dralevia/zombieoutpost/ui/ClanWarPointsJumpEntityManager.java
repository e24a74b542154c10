/*
 * Tracks the player's clan-war quest points for the active day and turns gains into a delayed
 * "points jump" animation from the old total to the new one. Event handlers keep a baseline in
 * sync or open a pending wave of gains. Each gain in a wave raises the target and restarts a quiet
 * period. The tick handler shows the jump once that period has passed and nothing else is blocking
 * the screen. The quest manager's day total is always the source of the target; the event's gain
 * amount is used only to find the starting baseline.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.GetHardEvent;
import com.dralevia.engine.events.aq.ItemGetEvent;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarQuestData;
import com.dralevia.zombieoutpost.clanwar.ClanWarQuestFilterData;
import com.dralevia.zombieoutpost.clanwar.ClanWarQuestManager;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarQuestProgressUpdatedEvent;
import com.dralevia.zombieoutpost.events.SwitchAccountEvent;
import com.dralevia.zombieoutpost.events.othercurrency.LootShovelEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.entities.ClanWarPointsJumpEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.screens.AutolootedSkinsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.DronePartDropScreen;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.ADropScreen;
import com.dralevia.zombieoutpost.ui.screens.drop.PetsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceScreen;

public class ClanWarPointsJumpEntityManager implements EventListener {

	private static final String FILTER_FIELD_CURRENCY_NAME = "currencyName";
	private static final String FILTER_FIELD_ITEM_NAME = "itemName";
	private static final String FILTER_COMPARE_EQUALS = "EQUALS";
	/**
	 * Quiet period after the latest queued gain before the jump may show; each new gain restarts
	 * it, so a burst of gains shows as one jump.
	 */
	private static final long SHOW_DELAY_MS = 1500L;

	/**
	 * currentPoints is the total the last jump ended on (the "from" value); updatedPoints is the
	 * total the next jump will reach (the "to" value).
	 */
	private int currentPoints;
	private int updatedPoints;
	private int activeDay;
	/**
	 * True while a wave of gains is waiting to be shown; handlers only resync the baseline when it
	 * is false, so a pending jump is not overwritten.
	 */
	private boolean dirty;
	private boolean currentlyShowing;

	private long lastPointsGainTimeMs;

	public boolean isCurrentlyShowing() {
		return currentlyShowing;
	}

	/**
	 * Only stored here; canShow refuses to start another jump while it is true.
	 */
	public void setCurrentlyShowing(boolean currentlyShowing) {
		this.currentlyShowing = currentlyShowing;
	}

	/**
	 * clear() runs before registration so every field is reset before any handler can fire.
	 */
	public ClanWarPointsJumpEntityManager() {
		clear();
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * Takes the manager's current day total as both baseline and target, so no jump is pending
	 * afterwards; with no active war or no positive day it resets everything instead.
	 */
	private void syncCurrentPoints(ClanWarQuestManager clanWarQuestManager) {
		if (clanWarQuestManager == null || !clanWarQuestManager.isActive() || clanWarQuestManager.getActiveDay() <= 0) {
			clear();
			return;
		}

		int activeDay = clanWarQuestManager.getActiveDay();
		currentPoints = clanWarQuestManager.getDayQuestPoints(activeDay);
		updatedPoints = currentPoints;
		this.activeDay = activeDay;
		dirty = false;
		lastPointsGainTimeMs = 0;
	}

	/**
	 * Example: no wave pending, manager reports 120 for the day and delta is 20, so the baseline
	 * becomes 100 and the target 120. A second gain of 5 within the wave (same day, still dirty)
	 * skips the re-basing and raises the target to 125, giving one jump 100 to 125.
	 */
	private void queuePointsGain(ClanWarQuestManager clanWarQuestManager, int deltaPoints) {
		if (clanWarQuestManager == null || !clanWarQuestManager.isActive() || deltaPoints <= 0) {
			return;
		}

		int activeDay = clanWarQuestManager.getActiveDay();
		int newDayPoints = clanWarQuestManager.getDayQuestPoints(activeDay);

		// A new wave, or a day change inside a wave, re-derives the baseline; Math.max keeps it at
		// 0 or above when the delta exceeds the day total.
		if (!dirty || this.activeDay != activeDay) {
			// start from the known baseline for this new update wave
			int oldDayPoints = Math.max(0, newDayPoints - deltaPoints);
			currentPoints = oldDayPoints;
			updatedPoints = oldDayPoints;
			this.activeDay = activeDay;
		}

		// The manager's total has not risen above the baseline, so there is nothing to animate and
		// the state is resynced.
		if (newDayPoints <= currentPoints) {
			syncCurrentPoints(clanWarQuestManager);
			return;
		}

		updatedPoints = newDayPoints;
		dirty = true;
		// Stamping the time here is what restarts the quiet period checked in onTick.
		lastPointsGainTimeMs = TimeUtils.millis();
	}

	private void tryToShow() {
		if (!canShow()) return;

		ClanWarPointsJumpEntity.show(currentPoints, updatedPoints);

		// The shown target becomes the next baseline; lastPointsGainTimeMs is left as is.
		currentPoints = updatedPoints;
		dirty = false;
	}

	/**
	 * A false result leaves dirty set, so onTick retries on every later tick and any gains in
	 * between still raise the target.
	 */
	private boolean canShow() {
		if (!dirty) return false;
		if (updatedPoints <= currentPoints) return false;
		if (currentlyShowing) return false;

		PowerJumpEntityManager powerJumpEntityManager = API.get(PowerJumpEntityManager.class);
		if (powerJumpEntityManager != null && powerJumpEntityManager.isCurrentlyShowing()) return false;

		ProfitJumpEntityManager profitJumpEntityManager = API.get(ProfitJumpEntityManager.class);
		if (profitJumpEntityManager != null && profitJumpEntityManager.isCurrentlyShowing()) return false;

		ACustomScreen lastOpenedScreen = CustomScreenManager.getLastOpenedScreen();
		// No recorded screen means nothing can cover the animation, so it is allowed straight
		// away.
		if (lastOpenedScreen == null) return true;

		if (lastOpenedScreen instanceof ADropScreen) return false;
		if (lastOpenedScreen instanceof AEnhanceScreen) return false;
		if (lastOpenedScreen instanceof RewardsDropScreen) return false;
		if (lastOpenedScreen instanceof DronePartDropScreen) return false;
		if (lastOpenedScreen instanceof SkinClaimScreen) return false;
		if (lastOpenedScreen instanceof AutolootedSkinsDropScreen) return false;
		if (lastOpenedScreen instanceof PetsDropScreen) return false;
		if (DialogManager.get(MissionLootDropDialog.class).isShown()) return false;

		return true;
	}

	/**
	 * Gains from loot-shovel events, from item gains filtered to the loot-shovel currency, and
	 * from hard-currency gains filtered to the brave coin are counted without a jump.
	 */
	private boolean shouldMutePointsGain(ClanWarQuestData questData) {
		if (questData == null) return false;

		if (isQuestEvent(questData, LootShovelEvent.class)) {
			return true;
		}

		if (isQuestEvent(questData, ItemGetEvent.class)) {
			return hasEqualsFilter(questData, FILTER_FIELD_ITEM_NAME, CustomCurrency.LOOT_SHOVEL.getIdentifier());
		}

		if (isQuestEvent(questData, GetHardEvent.class)) {
			return hasEqualsFilter(questData, FILTER_FIELD_CURRENCY_NAME, CustomCurrency.BRAVE_COIN.getIdentifier());
		}

		return false;
	}

	private boolean isQuestEvent(ClanWarQuestData questData, Class<?> eventClass) {
		String event = questData.getEvent();
		// The quest data may name its event by simple or fully qualified class name; both forms
		// are accepted.
		return event != null && (event.equals(eventClass.getSimpleName()) || event.equals(eventClass.getName()));
	}

	private boolean hasEqualsFilter(ClanWarQuestData questData, String field, String value) {
		for (int i = 0; i < questData.getFilters().size; i++) {
			ClanWarQuestFilterData filter = questData.getFilters().get(i);
			// The first filter matching both field and value decides the result; a null or empty
			// compare counts as an equality check.
			if (field.equals(filter.getField()) && value.equals(filter.getValue())) {
				String compare = filter.getCompare();
				return compare == null || compare.isEmpty() || FILTER_COMPARE_EQUALS.equals(compare);
			}
		}
		return false;
	}

	private void clear() {
		currentPoints = 0;
		updatedPoints = 0;
		activeDay = 0;
		dirty = false;
		lastPointsGainTimeMs = 0;
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onGameStart(GameStartEvent event) {
		ClanWarQuestManager clanWarQuestManager = API.get(ClanWarQuestManager.class);
		syncCurrentPoints(clanWarQuestManager);
	}

	@EventHandler
	public void onSwitchAccount(SwitchAccountEvent event) {
		clear();
	}

	@EventHandler
	public void onClanWarDataUpdatedEvent(ClanWarDataUpdatedEvent event) {
		ClanWarManager clanWarManager = event.getClanWarManager();

		if (clanWarManager == null || !clanWarManager.hasWar()) {
			clear();
		}
	}

	/**
	 * A zero or negative gain, or a muted one, produces no jump; the baseline is refreshed only
	 * when no wave is pending.
	 */
	@EventHandler
	public void onClanWarQuestProgressUpdatedEvent(ClanWarQuestProgressUpdatedEvent event) {
		if (event.getPointsGained() <= 0) {
			if (!dirty) {
				syncCurrentPoints(event.getClanWarQuestManager());
			}
			return;
		}

		if (shouldMutePointsGain(event.getQuestData())) {
			if (!dirty) {
				syncCurrentPoints(event.getClanWarQuestManager());
			}
			return;
		}

		queuePointsGain(event.getClanWarQuestManager(), event.getPointsGained());
	}

	@EventHandler
	public void onTick(GameTickEvent event) {
		if (!dirty) return;

		ClanWarQuestManager clanWarQuestManager = API.get(ClanWarQuestManager.class);
		// A pending wave is dropped if the war ends or the active day changes before it is shown.
		if (clanWarQuestManager == null || !clanWarQuestManager.isActive() || clanWarQuestManager.getActiveDay() != activeDay) {
			clear();
			return;
		}

		// Example: a gain at time t blocks showing until t + 1500 ms; a further gain at t + 1000
		// pushes it to t + 2500.
		if (TimeUtils.millis() - lastPointsGainTimeMs < SHOW_DELAY_MS) return;

		tryToShow();
	}
}
