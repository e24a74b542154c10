/*
 * Drives one pet-run fight as a state machine over a left team and a queue of right-side waves.
 * start moves the fight from IDLE to BARN_BREAKOUT. Each update scales the frame delta by the
 * fight system's time scale, advances the world, then ticks the current state. Walking ends in a
 * timed wave transition, and each wave is fought in FIGHTING. A cleared wave passes through a
 * short end delay before the next transition. A dead left team ends the fight in IDLE with defeat,
 * and clearing the last wave ends it in IDLE with victory.
 */
package com.dralevia.zombieoutpost.logic.petrun;

import com.dralevia.zombieoutpost.logic.fight.AQueuedFight;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.petrun.event.IPetRunFightListener;
import com.dralevia.zombieoutpost.logic.petrun.event.PetRunFightEventBus;
import com.dralevia.zombieoutpost.logic.worlds.PetRunWorld;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PetRunFight extends AQueuedFight<PetRunFight.PetRunFightState, IPetRunFightListener> {

	/**
	 * In-game seconds the movement-only transition lasts before the next wave spawns; at time
	 * scale 2 this is 0.6 real seconds.
	 */
	private static final float WAVE_TRANSITION_DURATION = 1.2f;

	/**
	 * In-game seconds the full simulation keeps running after a wave dies, before the transition
	 * begins.
	 */
	private static final float WAVE_END_DELAY_DURATION = 0.8f;

	@Setter
	private PetRunWorld world;

	public PetRunFight () {
		super(new PetRunFightEventBus());
	}

	/**
	 * Does nothing unless the state is IDLE, which reset guarantees. It rewinds the right-queue
	 * index to 0 before the breakout begins.
	 */
	public void start () {
		if (state != PetRunFightState.IDLE) {
			log.warn("Cannot start fight, not in IDLE state. Current state: {}", state);
			return;
		}

		rightQueueIndex = 0;

		setState(PetRunFightState.BARN_BREAKOUT);
	}

	public void update (final float delta) {
		// Example: a 0.016 s frame at time scale 2 becomes 0.032 in-game seconds, and both the
		// world and the state tick receive this scaled value.
		float ingameDelta = delta * PetRunFightSystem.getDeltaScale();

		world.update(ingameDelta);

		switch (state) {
		case BARN_BREAKOUT -> tickWalking(ingameDelta);
		case FIGHTING -> tickFighting(ingameDelta);
		case WAVE_TRANSITION -> tickWaveTransition(ingameDelta);
		case WAVE_END_DELAY -> tickWaveEndDelay(ingameDelta);
		default -> {}
		}
	}

	private void tickWalking (final float delta) {
		for (LiveFighter fighter : left) {
			simulator.tickMovement(fighter, delta);
		}

		for (LiveFighter fighter : right) {
			simulator.tickMovement(fighter, delta);
		}

		if (allLeftReachedDestination()) {
			startWaveTransition();
		}
	}

	private void tickFighting (final float delta) {
		simulator.tick(delta);
		cleanDeadFighters();

		// Defeat is checked before the right side, so if both sides die in the same tick the fight
		// ends as a defeat.
		if (isLeftDead()) {
			setState(PetRunFightState.IDLE);
			eventBus.dispatchDefeat();
			return;
		}

		if (isRightDead()) {
			// The queue check comes before the index increment. When more waves remain, the index
			// advances and the simulation keeps running through the end delay.
			if (rightQueueEmpty()) {
				setState(PetRunFightState.IDLE);
				eventBus.dispatchVictory();
				return;
			}

			rightQueueIndex++;
			setState(PetRunFightState.WAVE_END_DELAY);
		}
	}

	private void tickWaveEndDelay (final float delta) {
		// The simulation runs 1.4 times faster during the delay, while stateTimer counts the
		// unaccelerated in-game delta against the 0.8 s limit.
		simulator.tick(delta * 1.4f);
		stateTimer += delta;

		if (stateTimer >= WAVE_END_DELAY_DURATION) {
			startWaveTransition();
		}
	}

	private void tickWaveTransition (final float delta) {
		stateTimer += delta;
		// Only movement is simulated, and it runs 1.25 times faster; the timer still counts the
		// unaccelerated delta.
		simulator.tickMovementOnly(delta * 1.25f);
		if (stateTimer >= WAVE_TRANSITION_DURATION) {
			startWaveFight();
		}
	}

	private void startWaveTransition () {
		setState(PetRunFightState.WAVE_TRANSITION);
		// The simulator is cleared on entry, so nothing from the previous phase carries into the
		// movement-only ticks.
		simulator.clear();
	}

	private void startWaveFight () {
		stateTimer = 0f;

		for (int i = 0; i < left.size; i++) {
			LiveFighter fighter = left.get(i);
			resetFighterForWave(fighter);
			// Intensity is reassigned by team slot every wave, matching the value set at creation:
			// slot 0 gets 1.2, slot 1 gets 1.5, slot 2 gets 1.8.
			fighter.setStat(MStat.INTENSITY, 1.2f + i * 0.3f);
		}

		spawnNextRightWave();
		setState(PetRunFightState.FIGHTING);
	}

	private boolean allLeftReachedDestination () {
		for (LiveFighter fighter : left) {
			if (!fighter.reachedDestination()) {
				return false;
			}
		}
		// An empty left team counts as not arrived, so a fight with no left fighters would stay in
		// BARN_BREAKOUT.
		return !left.isEmpty();
	}

	@Override
	public void reset () {
		// After the base reset, the state returns to IDLE so that start can run again.
		super.reset();
		setState(PetRunFightState.IDLE);
	}

	public enum PetRunFightState {
		IDLE, BARN_BREAKOUT, FIGHTING, WAVE_END_DELAY, WAVE_TRANSITION
	}
}
