package com.dralevia.zombieoutpost.logic.zombiehunt;

import com.dralevia.zombieoutpost.logic.fight.AQueuedFight;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.worlds.ZombieHuntWorld;
import com.dralevia.zombieoutpost.logic.zombiehunt.event.IZombieHuntFightListener;
import com.dralevia.zombieoutpost.logic.zombiehunt.event.ZombieHuntFightEventBus;

/**
 * Simulator-driven fight state machine for Zombie Hunt. A right-side wave
 * defeat does not end the fight while more waves remain in the queue.
 *
 * <h3>Lifecycle</h3>
 * <ol>
 *   <li>{@link #start()} calls {@link FighterTacticalsManager#initFromCurrentLoadout()}
 *       + {@link FighterTacticalsManager#primeBoosts()} and enters
 *       {@link ZombieHuntFightState#METROOOOOO}.</li>
 *   <li>The metro plays for {@value METRO_TIME} seconds.</li>
 *   <li>Walk-up phase: fighters walk into position at increased speed; tacticals
 *       only tick their cooldowns.</li>
 *   <li>Wave fight: waves pulled from the queue; after each wave the abilities
 *       and boosts are deactivated and the next wave starts after a short delay.</li>
 *   <li>Fight ends when the queue is exhausted (victory) or the player dies (defeat).</li>
 * </ol>
 */
public class ZombieHuntFight extends AQueuedFight<ZombieHuntFight.ZombieHuntFightState, IZombieHuntFightListener> {
	/**
	 * Seconds of delta-scaled time, since update scales dt before any state tick.
	 */
	private static final float METRO_TIME = 1.6f;

	/** Delay between zombie waves. */
	private static final float WAVE_END_DELAY = 1.0f;

	private final FighterTacticalsManager fightTacticalsManager;
	private final FighterBoostManager boostManager;

	private ZombieHuntWorld world;
	public void setWorld (ZombieHuntWorld world) {
		this.world = world;
	}

	public FighterTacticalsManager getFightTacticalsManager () {
		return fightTacticalsManager;
	}

	public FighterBoostManager getBoostManager () {
		return boostManager;
	}

	public ZombieHuntFight () {
		super(new ZombieHuntFightEventBus());

		// Forwards tactical events from both managers to the fight event bus.
		ILFTacticalEffectListener bridge = new ILFTacticalEffectListener() {
			@Override public void onTacticalLayerActivated (LFBoostContext ctx,
															 TargetSelection sel,
															 LFBoostLayer layer,
															 TacticalEffectData data) {
				eventBus.onTacticalLayerActivated(ctx, sel, layer, data);
			}
			@Override public void onTacticalEffectApplied (LiveFighter attacker, LiveFighter target,
															 LFBoostLayer layer,
															 TacticalEffectData data) {
				eventBus.onTacticalEffectApplied(attacker, target, layer, data);
			}
		};
		// Both managers share one bridge and resolve the player lazily through getPlayerFighter.
		fightTacticalsManager = new FighterTacticalsManager(simulator, this::getPlayerFighter, bridge);
		boostManager = new FighterBoostManager(simulator, this::getPlayerFighter, bridge);
		// Fighter state events are routed to the boost manager so boosts can react to them.
		eventBus.addListener(new IZombieHuntFightListener() {
			@Override
			public void onFighterState (LiveFighter f, FighterState fightState) {
				boostManager.processEvent(f, fightState);
			}
		});

		// Order: tacticals first, then boosts.
		statResolver.add(fightTacticalsManager);
		statResolver.add(boostManager);
	}

	public void start () {
		// Restarts from the first right-side wave before tacticals are loaded and primed.
		rightQueueIndex = 0;
		fightTacticalsManager.initFromCurrentLoadout();
		fightTacticalsManager.primeBoosts();
		setState(ZombieHuntFightState.METROOOOOO);
	}

	public void update (float dt) {

		// Scaling happens before the world update, so the world and the simulator advance on the
		// same time.
		dt *= ZombieHuntFightSystem.getDeltaScale();

		world.update(dt);

		switch (state) {
			case METROOOOOO -> tickMetro(dt);
			case WALKUP -> tickWalkup(dt);
			case WAVE_END_DELAY -> tickWaveEndDelay(dt);
			case FIGHTING -> tickFighting(dt);
			case IDLE -> {
				// no-op
			}
		}
	}

	private void tickWaveEndDelay (float dt) {
		// The simulator runs at double speed while the timer counts plain dt, so the pause stays
		// WAVE_END_DELAY long.
		simulator.tick(dt * 2f);
		stateTimer += dt;
		if (stateTimer >= WAVE_END_DELAY) {
			startWaveFight();
		}
	}

	private void tickMetro (float dt) {
		stateTimer += dt;
		if (stateTimer >= METRO_TIME) {
			setState(ZombieHuntFightState.WALKUP);
		}
	}

	private void tickWalkup (float dt) {
		// Movement runs at 5x to shorten the walk-up, while cooldowns tick at normal rate.
		simulator.tickMovementOnly(dt * 5f);
		fightTacticalsManager.tickOnlyCooldowns(dt);
		if (allReachedDestination()) {
			startWaveFight();
		}
	}

	private void tickFighting (float dt) {
		simulator.tick(dt);
		fightTacticalsManager.tick(dt);
		boostManager.tick(dt);
		cleanDeadFighters();
		statResolver.processFighters(left);
		statResolver.processFighters(right);

		// Left is checked first, so if both sides die in the same tick the result is a defeat.
		if (isLeftDead()) {
			// Defeat.
			fightTacticalsManager.deActivateAll();
			boostManager.deActivateAll();
			setState(ZombieHuntFightState.IDLE);
			eventBus.dispatchDefeat();
			return;
		}

		if (isRightDead()) {
			// Player cleared this wave. Abilities drop out of the field, then
			// pause briefly before the next wave spawns — or end the fight if
			// the queue is empty.
			fightTacticalsManager.deActivateAll();
			boostManager.deActivateAll();
			if (rightQueueEmpty()) {
				setState(ZombieHuntFightState.IDLE);
				eventBus.dispatchVictory();
			} else {
				// The index advances and the simulator is cleared now. startWaveFight spawns the
				// wave at the new index after the delay.
				rightQueueIndex++;
				simulator.clear();
				setState(ZombieHuntFightState.WAVE_END_DELAY);
			}
		}
	}

	private void startWaveFight () {
		// Every left fighter is reset before the next right wave spawns.
		for (int i = 0; i < left.size; i++) {
			resetFighterForWave(left.get(i));
		}
		spawnNextRightWave();
		setState(ZombieHuntFightState.FIGHTING);
	}

	@Override
	public void reset () {
		super.reset();
		// IDLE makes update advance only the world.
		setState(ZombieHuntFightState.IDLE);
	}

	public enum ZombieHuntFightState {
		IDLE,
		METROOOOOO,
		WALKUP,
		WAVE_END_DELAY,
		FIGHTING,
	}
}
