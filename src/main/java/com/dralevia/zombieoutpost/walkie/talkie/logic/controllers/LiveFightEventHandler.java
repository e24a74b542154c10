/*
 * Bridges live-fighter state callbacks to the event bus. When a right-side fighter reaches its
 * destination, it fires LFEnemyReachedDestinationEvent; it ignores every other state and left-side
 * fighters.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.controllers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILiveFightStateListener;
import com.dralevia.zombieoutpost.logic.livefight.event.LFEnemyReachedDestinationEvent;

public class LiveFightEventHandler implements ILiveFightStateListener {

	@Override
	public void onFighterState(LiveFighter liveFighter, FighterState fighterState) {
		if (fighterState == FighterState.REACHED_DESTINATION && liveFighter.isRight()) {
			// quickFire is given only the event class, so no data travels with the event.
			API.get(EventModule.class).quickFire(LFEnemyReachedDestinationEvent.class);
		}
	}
}
