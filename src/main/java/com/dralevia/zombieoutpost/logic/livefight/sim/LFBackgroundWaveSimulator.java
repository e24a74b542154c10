/*
 * Estimates whether the player can beat the current encounter's boss wave by simulating it in the
 * background several times. Stat changes, game start and loop switches reset any stored results
 * and mark the estimate dirty while the fight loops. tick waits out a cooldown, then starts a
 * batch of runs. Each finished run is merged, and the same wave is rerun until RUNS_FOR_AVG runs
 * exist, after which a finished event fires. canMaybeKillCurrentBoss reports success only when
 * that full batch belongs to the current boss wave and every run was won.
 */
package com.dralevia.zombieoutpost.logic.livefight.sim;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.LFBackgroundSimulationFinishedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLoopSwitchedEvent;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFBackgroundWaveSimulator implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(LFBackgroundWaveSimulator.class);

	/**
	 * Fixed step used for the simulation whatever the frame delta is. With 66 steps per call, each
	 * tick advances 1.1 simulated seconds.
	 */
	private static final float DELTA = 1f/60f;
	/**
	 * The timer keeps growing while nothing is dirty, so a dirty flag raised after a long idle
	 * starts a batch on the very next tick.
	 */
	private static final float COOLDOWN_SECONDS = 5f;
	private static final int RUNS_FOR_AVG = 3;

	private LFBackgroundSim backgroundSim;

	private final AverageResult averageResult = new AverageResult();

	private float cooldownTimer;
	private LFightWaveData currentWaveData;

	private boolean dirty;

	public LFBackgroundWaveSimulator() {
		// Each result is handed to averageResult, which frees it on reset. currentWaveData was
		// stored when the batch started, so reruns use the same wave.
		backgroundSim = new LFBackgroundSim(result -> {
			averageResult.merge(result);
			if(averageResult.getRuns() < RUNS_FOR_AVG) {
				backgroundSim.simulateWave(currentWaveData);
			} else {
				log.info("Average result over {} Runs: {}", RUNS_FOR_AVG ,averageResult );
				API.get(EventModule.class).quickFire(LFBackgroundSimulationFinishedEvent.class);
			}
		});

		API.get(EventModule.class).registerEventListener(this);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	// --------------------------------------------------------------------------
	// Events
	// --------------------------------------------------------------------------

	@EventHandler
	public void onStatChanged (PlayerStatsChangedEvent event) {
		if (LiveFightSystem.isLooping()) {
			resetEverything();
			dirty = true;
		}
	}

	@EventHandler
	public void onGameStart (GameStartEvent event) {
		if (LiveFightSystem.isLooping()) {
			resetEverything();
			dirty = true;
		}
	}

	@EventHandler
	public void onLoopingStarted (LiveFightLoopSwitchedEvent event) {
		// Always drops the current batch, but only asks for a new one when looping is on.
		resetEverything();
		if (LiveFightSystem.isLooping()) {
			dirty = true;
		}
	}

	// --------------------------------------------------------------------------
	// Logic
	// --------------------------------------------------------------------------

	public void tick(float delta) {
		cooldownTimer += delta;
		if (cooldownTimer >= COOLDOWN_SECONDS && dirty) {
			cooldownTimer = 0f;
			dirty = false;

			// Reset and dirty-clear happen before the looping check, so a stale batch is discarded
			// even when no new one starts.
			resetEverything();
			if (!LiveFightSystem.isLooping()) return;

			currentWaveData = LiveFightSystem.getCurrentEncounterData().getBossWave();
			log.info("Starting background recalculation");
			backgroundSim.simulateWave(LiveFightSystem.getCurrentEncounterData().getBossWave());
		}

		// Called every frame; it returns immediately when no run is active.
		backgroundSim.tickSimulation(DELTA);
	}

	public boolean canMaybeKillCurrentBoss() {
		if(!isCalculationValid()) return false;

		// Because a batch stops at RUNS_FOR_AVG runs, this needs every run in the batch to be a
		// win: 2 wins out of 3 returns false.
		return averageResult.getWins() >= RUNS_FOR_AVG;
	}

	private boolean isCalculationValid() {
		final LFightWaveData bossWave = LiveFightSystem.getCurrentEncounterData().getBossWave();
		// Reference comparison. Once the encounter's boss wave changes, the stored batch no longer
		// counts.
		if(currentWaveData != bossWave) {
			return false;
		}

		return averageResult.getRuns() >= RUNS_FOR_AVG;
	}

	public void resetEverything() {
		backgroundSim.resetEverything();
		averageResult.reset();
	}
}
