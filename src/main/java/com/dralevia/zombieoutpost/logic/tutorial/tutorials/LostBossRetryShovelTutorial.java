/*
 * Decides whether a non-boss kill yields one retry loot shovel, and counts shovels granted since
 * the last boss challenge in the live-fight save. Callers get the amount from
 * getRetryShovelDropAmount, grant it, then report it through recordRetryShovelDropGranted.
 * onBossChallengeStarted resets the count. Once the global encounter index reaches 10, the
 * tutorial is marked complete and stops offering drops.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

public class LostBossRetryShovelTutorial extends AbstractTutorial {

	private static final int MIN_GLOBAL_ENCOUNTER_INDEX_INCLUSIVE = 2;
	private static final int MAX_GLOBAL_ENCOUNTER_INDEX_EXCLUSIVE = 10;
	private static final int MAX_SHOVELS_BEFORE_DROP_STOPS = 5;
	private static final int MAX_SHOVELS_GRANTED_PER_RETRY = 5;

	@Override
	protected void evaluate () {
		validateProgressWindow();
	}

	/**
	 * Returns 1 when every condition in shouldGrantRetryShovelDrop holds, otherwise 0.
	 */
	public int getRetryShovelDropAmount (LiveFighter attacker) {
		if (!shouldGrantRetryShovelDrop(attacker)) {
			return 0;
		}

		return 1;
	}

	public void recordRetryShovelDropGranted (int amount) {
		// Non-positive amounts are ignored; any other amount is saved immediately.
		if (amount <= 0) {
			return;
		}

		LiveFightSaveData liveFightSaveData = LiveFightSystem.getSave();
		liveFightSaveData.setRetryShovelsGrantedSinceChallenge(liveFightSaveData.getRetryShovelsGrantedSinceChallenge() + amount);
		API.get(SaveData.class).forceSave(false);
	}

	public void onBossChallengeStarted () {
		LiveFightSaveData liveFightSaveData = LiveFightSystem.getSave();
		// Skips the save when the count is already zero.
		if (liveFightSaveData.getRetryShovelsGrantedSinceChallenge() <= 0) {
			return;
		}

		liveFightSaveData.setRetryShovelsGrantedSinceChallenge(0);
		API.get(SaveData.class).forceSave(false);
	}

	/**
	 * Example: index 5, looping, 3 shovels held and 2 granted gives true; holding 5 shovels or
	 * having 5 granted gives false.
	 */
	private boolean shouldGrantRetryShovelDrop (LiveFighter attacker) {
		if (attacker == null || attacker.isBoss() || isCompleted()) {
			return false;
		}

		if (!LiveFightSystem.isLooping()) {
			return false;
		}

		int globalEncounterIndex = LiveFightSystem.getGlobalEncounterIndex();
		if (globalEncounterIndex < MIN_GLOBAL_ENCOUNTER_INDEX_INCLUSIVE ||
		                globalEncounterIndex >= MAX_GLOBAL_ENCOUNTER_INDEX_EXCLUSIVE) {
			return false;
		}

		if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) >= MAX_SHOVELS_BEFORE_DROP_STOPS) {
			return false;
		}

		return LiveFightSystem.getSave().getRetryShovelsGrantedSinceChallenge() < MAX_SHOVELS_GRANTED_PER_RETRY;
	}

	private void validateProgressWindow () {
		// Reaching index 10 completes the tutorial, which makes shouldGrantRetryShovelDrop return
		// false.
		if (LiveFightSystem.getGlobalEncounterIndex() >= MAX_GLOBAL_ENCOUNTER_INDEX_EXCLUSIVE) {
			setStep(getCompleteStep());
		}
	}

	@EventHandler
	public void onLiveFightEncounterChangedEvent (LiveFightEncounterChangedEvent event) {
		validateProgressWindow();
	}

	@Override
	protected String getName () {
		return "lost-boss-retry-shovel-tutorial";
	}

	@Override
	protected int getCompleteStep () {
		return 1;
	}
}
