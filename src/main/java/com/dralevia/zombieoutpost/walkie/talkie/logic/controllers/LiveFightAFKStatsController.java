/*
 * Accumulates live-fight statistics in the walkie-talkie save data while the player is not
 * watching the fight. Wave-change, enemy-kill and damage events are counted only when the fight is
 * off screen. Opening the fight page clears the totals, so they cover only the time since the
 * player last looked.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.controllers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightDamageDoneEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEnemyKilledEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveChangedEvent;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.WalkieTalkieSaveData;

public class LiveFightAFKStatsController implements EventListener {

	public LiveFightAFKStatsController() {
		final EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	public boolean shouldCountAfkStats() {
		return !LiveFightSystem.isPlayerLookingAtFight();
	}

	/**
	 * Public and unguarded, so outside callers must check shouldCountAfkStats themselves.
	 */
	public void incrementLiveFightKills() {
		final SaveData saveData = API.get(SaveData.class);
		final WalkieTalkieSaveData walkieTalkieSaveData = saveData.get().getWalkieTalkieSaveData();
		// Reads and writes through the save data fetched on every call, so no copy is held here.
		walkieTalkieSaveData.setAfkKills(walkieTalkieSaveData.getAfkKills() + 1);
	}

	private void incrementAfkWavesCompleted() {
		final SaveData saveData = API.get(SaveData.class);
		final WalkieTalkieSaveData walkieTalkieSaveData = saveData.get().getWalkieTalkieSaveData();
		walkieTalkieSaveData.setAfkWavesCompleted(walkieTalkieSaveData.getAfkWavesCompleted() + 1);
	}

	private void incrementDamageDone(float damage) {
		final SaveData saveData = API.get(SaveData.class);
		final WalkieTalkieSaveData walkieTalkieSaveData = saveData.get().getWalkieTalkieSaveData();
		walkieTalkieSaveData.setAfkDamageDealt(walkieTalkieSaveData.getAfkDamageDealt() + damage);
	}

	@EventHandler
	public void onLiveFightWaveChangedEvent(LiveFightWaveChangedEvent event) {
		if (!shouldCountAfkStats()) {
			return;
		}
		incrementAfkWavesCompleted();
	}

	@EventHandler
	public void onLiveFightEnemyKilledEvent(LiveFightEnemyKilledEvent event) {
		if (!shouldCountAfkStats()) {
			return;
		}
		incrementLiveFightKills();
	}

	@EventHandler
	public void onDamageDoneEvent(LiveFightDamageDoneEvent event) {
		if (!shouldCountAfkStats()) {
			return;
		}
		// Damage is a float and is added as is, so fractional hits accumulate.
		incrementDamageDone(event.getDamage());
	}

	@EventHandler
	public void onLiveFightPageOpenedEvent(LiveFightPageOpenedEvent event) {
		final SaveData saveData = API.get(SaveData.class);
		final WalkieTalkieSaveData walkieTalkieSaveData = saveData.get().getWalkieTalkieSaveData();
		// Resets on every page opening, without checking shouldCountAfkStats.
		walkieTalkieSaveData.resetFightAfkStats();
	}
}
