/*
 * Runs a headless copy of a live fight for a single wave and reports how it ended. The constructor
 * wires a RealTimeFightSimulator, a dummy LiveFightController, tactical and boost managers and a
 * stat resolver, all sharing the controller's left and right arrays. Callers start a run with
 * simulateWave and then call tickSimulation repeatedly; each call advances a fixed number of steps
 * until one side has no living targetable fighter. At that point a pooled WaveSimulationResult is
 * built and handed to the callback, and it is not freed here. resetEverything stops a run without
 * reporting anything.
 */
package com.dralevia.zombieoutpost.logic.livefight.sim;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightController;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEventBus;
import com.dralevia.zombieoutpost.logic.livefight.stat.FightStatResolver;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFBackgroundSim {
	private static final Logger log = LoggerFactory.getLogger(LFBackgroundSim.class);

	/**
	 * Steps run per tickSimulation call. A caller passing 1/60 advances 66 / 60 = 1.1 simulated
	 * seconds per call.
	 */
	private static final int PER_FRAME_TICK_AMOUNT = 66;

	private final LiveFightController dummyFightController;
	private final RealTimeFightSimulator simulator;
	private final FighterTacticalsManager tacticalsManager;
	private final FighterBoostManager boostManager;
	private final FightStatResolver statResolver;
	private final Array<LiveFighter> left;
	private final Array<LiveFighter> right;


	private LFightWaveData currentWaveData;
	private boolean runningSimulation;
	private float elapsedSeconds;
	/**
	 * Captured when the wave starts, so the result reports the starting enemy count and player HP
	 * ceiling.
	 */
	private int initialEnemyCount;
	private float maxPlayerHp;

	private final WaveSimulationCallBacks callBacks;

	public boolean isRunningSimulation() {
		return runningSimulation;
	}

	public LFBackgroundSim(WaveSimulationCallBacks callBacks) {
		this.callBacks = callBacks;

		// Forwards fighter state events from the simulator to the boost manager. The field is read
		// when an event arrives, so it is already assigned by the time the simulator runs.
		IRealTimeFightCallbacks realTimeFightCallbacks = new IRealTimeFightCallbacks() {

			@Override
			public void onFighterState(LiveFighter fighter, FighterState state) {
				boostManager.processEvent(fighter, state);
			}
		};

		simulator = new RealTimeFightSimulator(realTimeFightCallbacks);
		simulator.setWall(4);

		final LiveFightEventBus eventBus = new LiveFightEventBus();
		dummyFightController = new LiveFightController(eventBus);

		// The method reference fetches the controller's player fighter each time it is used, so
		// the managers always see the fighter spawned for the current run.
		tacticalsManager = new FighterTacticalsManager(simulator, dummyFightController::getPlayerFighter, null);
		boostManager = new FighterBoostManager(simulator, dummyFightController::getPlayerFighter, null);

		statResolver = new FightStatResolver();
		statResolver.add(tacticalsManager);
		statResolver.add(boostManager);

		// The same array instances are shared with the simulator and with the end checks, so
		// fighters spawned by the controller become visible to all of them.
		left = dummyFightController.getLeft();
		right = dummyFightController.getRight();
		simulator.setLeft(left);
		simulator.setRight(right);
	}

	/**
	 * Ignored while a run is active. The order matters: the simulator and tactics are cleared
	 * first, then everyone is killed and respawned, and only then are boosts loaded from the
	 * save's fight data and primed against the new fighters.
	 */
	public void simulateWave(LFightWaveData currentWaveData) {
		if (runningSimulation) {
			return;
		}

		// only set new wave data. But keep the old if re-simming this wave
		if (this.currentWaveData != currentWaveData) {
			this.currentWaveData = currentWaveData;
		}

		simulator.clear();
		// Wall is set again after clear() for every run.
		simulator.setWall(4);
		tacticalsManager.deActivateAll();
		tacticalsManager.initFromCurrentLoadout();
		dummyFightController.killEveryone();
		dummyFightController.ensureLeftSpawns();
		dummyFightController.startWaveFight(currentWaveData);
		final IFightData playerFightData = API.get(SaveData.class).get().generateFightData();
		boostManager.initFromFightData(playerFightData);
		tacticalsManager.primeBoosts();


		elapsedSeconds = 0;

		// Read after startWaveFight, so the right array already holds this wave's spawned enemies.
		initialEnemyCount = right.size;
		maxPlayerHp = getTotalMaxHp(left);

		runningSimulation = true;
	}

	/**
	 * Does nothing unless simulateWave has started a run. runningSimulation is cleared before the
	 * callback runs, so the callback can start the next run through simulateWave, which would
	 * otherwise return early.
	 */
	public void tickSimulation(float delta) {
		if (!runningSimulation) return;

		for (int i = 0; i < PER_FRAME_TICK_AMOUNT; i++) {
			try {
				elapsedSeconds += delta;

				simulator.tick(delta);
				tacticalsManager.tick(delta);
				boostManager.tick(delta);
				statResolver.processFighters(left);
				statResolver.processFighters(right);
			} catch (Exception e) {
				log.error("Exception in background wave simulator", e);
				// On any exception the run is stopped and the loop exits, so no result is produced
				// and the callback is not invoked.
				resetEverything();
				break;
			}
			if (isSideDead(left) || isSideDead(right)) {
				runningSimulation = false;
				final WaveSimulationResult result = buildResult();
				log.info(result.toString());
				callBacks.onWaveSimulationEnd(result);
				break;
			}
		}
	}

	public void resetEverything() {
		runningSimulation = false;
		currentWaveData = null;
	}

	// ----------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------

	private WaveSimulationResult buildResult() {
		// A win requires the enemy side to be dead and the player side not. If both sides fall on
		// the same step, the run counts as a loss.
		boolean victory = !isSideDead(left) && isSideDead(right);


		// Only targetable fighters count, and negative HP is clamped to 0. Kills, however, count
		// every dead enemy, targetable or not.
		final float remainingPlayerHp = getTotalHp(left);
		final int enemiesKilled = countDeadFighters(right);

		WaveSimulationResult result = WaveSimulationResult.obtain();

		result.set(
				victory,
				remainingPlayerHp,
				maxPlayerHp,
				enemiesKilled,
				initialEnemyCount,
				elapsedSeconds,
				right
		);
		return result;
	}

	private float getTotalHp(Array<LiveFighter> fighters) {
		float total = 0f;
		for (LiveFighter fighter : fighters) {
			if(!fighter.isTargetable()) continue;
			total += Math.max(0f, fighter.getCurrHp());
		}
		return total;
	}

	private float getTotalMaxHp(Array<LiveFighter> fighters) {
		float total = 0f;
		for (LiveFighter fighter : fighters) {
			if(!fighter.isTargetable()) continue;
			total += fighter.getMaxHp();
		}
		return total;
	}

	private int countDeadFighters(Array<LiveFighter> fighters) {
		int count = 0;
		for (LiveFighter fighter : fighters) {
			if (fighter.isDead()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * An empty array counts as dead. Non-targetable fighters are skipped, so a side whose fighters
	 * are all non-targetable also counts as dead.
	 */
	private boolean isSideDead(Array<LiveFighter> fighters) {
		if(fighters.isEmpty()) {
			return true;
		}

		for (LiveFighter fighter : fighters) {
			if(!fighter.isTargetable()) continue;
			if (fighter.notDead()) {
				return false;
			}
		}

		return true;
	}

	public interface WaveSimulationCallBacks {
		void onWaveSimulationEnd(WaveSimulationResult result);
	}


}
