/*
 * Runs one endless graveyard fight as a state machine over a queue of enemy waves. start() loads
 * the tactical loadout and enters START, where fighters move until all reach their destinations.
 * Each wave then runs in FIGHTING until one side is dead. A cleared wave with more queued goes
 * through WAVE_END_DELAY and WAVE_TRANSITION before the next one spawns. A dead left side, or a
 * cleared last wave, sets IDLE and dispatches defeat or victory. The tactical and boost managers
 * share the simulator, the player supplier and one listener that forwards to the event bus, and
 * both are registered with the stat resolver.
 */
package com.dralevia.zombieoutpost.logic.graveyard;

import com.dralevia.zombieoutpost.logic.fight.AQueuedFight;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.graveyard.event.EndlessGraveyardFightEventBus;
import com.dralevia.zombieoutpost.logic.graveyard.event.IEndlessGraveyardFightListener;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.worlds.EndlessGraveyardWorld;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndlessGraveyardFight extends AQueuedFight<EndlessGraveyardFight.EndlessGraveyardFightState, IEndlessGraveyardFightListener> {

	private static final Logger log = LoggerFactory.getLogger(EndlessGraveyardFight.class);

	// Individual fight rules
	private static final float WAVE_END_DELAY_DURATION = 0.8f;  // Short pause after enemy wave ends
	private static final float WAVE_TRANSITION_DURATION = 1.2f; // Human movement between waves

	/**
	 * Must be set before the first update call, because update calls world.update on every tick in
	 * every state.
	 */
	@Setter
	private EndlessGraveyardWorld world;

	@Getter
	private final FighterTacticalsManager fightTacticalsManager;

	@Getter
	private final FighterBoostManager boostManager;

	public EndlessGraveyardFight() {
		super(new EndlessGraveyardFightEventBus());

		final var self = this;
		// This one listener is shared by both managers, so every tactical activation and effect
		// reaches whatever listeners are on the fight's event bus, such as the view controller.
		ILFTacticalEffectListener tacticalListener = new ILFTacticalEffectListener() {
			@Override
			public void onTacticalLayerActivated(LFBoostContext context, TargetSelection resolvedSelection, LFBoostLayer layer, TacticalEffectData effect) {
				self.eventBus.onTacticalLayerActivated(context, resolvedSelection, layer, effect);
			}

			@Override
			public void onTacticalEffectApplied(LiveFighter actor, LiveFighter target, LFBoostLayer layer, TacticalEffectData effect) {
				self.eventBus.onTacticalEffectApplied(actor, target, layer, effect);
			}
		};

		// The player fighter is supplied lazily because it is only added through addLeft after
		// construction, just before start.
		this.fightTacticalsManager = new FighterTacticalsManager(
			this.simulator,
			() -> self.getPlayerFighter(),
			tacticalListener
		);

		this.boostManager = new FighterBoostManager(
			this.simulator,
			() -> self.getPlayerFighter(),
			tacticalListener
		);

		// Sends each fighter state event to the boost manager, so boosts can react to what happens
		// to fighters.
		this.eventBus.addListener(new IEndlessGraveyardFightListener() {
			@Override
			public void onFighterState(LiveFighter fighter, FighterState state) {
				self.boostManager.processEvent(fighter, state);
			}
		});

		// Both managers are registered here so that their contributions are included when
		// processFighters runs on each FIGHTING tick.
		this.statResolver.add(this.fightTacticalsManager);
		this.statResolver.add(this.boostManager);
	}

	/**
	 * The caller must add the player fighter and queue the waves first, as startFight does.
	 * rightQueueIndex goes back to 0 so the first queued wave spawns first.
	 */
	public void start() {
		rightQueueIndex = 0;
		fightTacticalsManager.initFromCurrentLoadout();
		// Prime tactical boosts before the first wave
		fightTacticalsManager.primeBoosts();
		setState(EndlessGraveyardFightState.START);
	}

	public void update(float delta) {
		// Delta is scaled once here, so the world and every tick handler see the same scaled
		// value. IDLE has no case, so in that state only the world advances.
		delta *= EndlessGraveyardFightSystem.getDeltaScale();
		world.update(delta);
		switch (state) {
			case START -> tickStart(delta);
			case FIGHTING -> tickFighting(delta);
			case WAVE_TRANSITION -> tickWaveTransition(delta);
			case WAVE_END_DELAY -> tickWaveEndDelay(delta);
		}
	}

	private void tickWaveEndDelay(float delta) {
		// Fast-forward idle for human movement
		simulator.tick(delta * 1.4f);
		fightTacticalsManager.tickOnlyCooldowns(delta);
		stateTimer += delta;

		if (stateTimer >= WAVE_END_DELAY_DURATION) {
			startWaveTransition();
		}
	}

	/**
	 * The simulator and both managers step before dead fighters are removed and stats are
	 * resolved. The left side is checked first, so if both sides die in the same tick the fight is
	 * a defeat.
	 */
	private void tickFighting(float delta) {
		simulator.tick(delta);
		fightTacticalsManager.tick(delta);
		boostManager.tick(delta);
		cleanDeadFighters();
		statResolver.processFighters(left);
		statResolver.processFighters(right);

		if (isLeftDead()) {
			// Every tactical and boost layer is deactivated on either outcome, so none carries
			// over into the next wave or the next fight.
			fightTacticalsManager.deActivateAll();
			boostManager.deActivateAll();
			setState(EndlessGraveyardFightState.IDLE);
			eventBus.dispatchDefeat();
			return;
		}

		if (isRightDead()) {
			fightTacticalsManager.deActivateAll();
			boostManager.deActivateAll();

			if (rightQueueEmpty()) {
				// All enemy waves defeated — fight complete
				setState(EndlessGraveyardFightState.IDLE);
				eventBus.dispatchVictory();
			} else {
				// The index advances before the delay, so the later startWaveFight spawns the
				// following wave rather than the same one again.
				rightQueueIndex++;
				setState(EndlessGraveyardFightState.WAVE_END_DELAY);
			}
		}
	}

	private void tickStart(float delta) {
		// Fast-forward for human movement
		simulator.tickMovementOnly(delta * 2f);
		fightTacticalsManager.tickOnlyCooldowns(delta);

		if (allReachedDestination()) {
			startWaveFight();
		}
	}

	/**
	 * Unlike START, this state ends after the fixed 1.2 duration whether or not the fighters have
	 * arrived.
	 */
	private void tickWaveTransition(float delta) {
		stateTimer += delta;
		fightTacticalsManager.tickOnlyCooldowns(delta);

		// Keep running while waiting
		simulator.tickMovementOnly(delta * 2f);

		if (stateTimer >= WAVE_TRANSITION_DURATION) {
			startWaveFight();
		}
	}

	private void startWaveTransition() {
		setState(EndlessGraveyardFightState.WAVE_TRANSITION);
		// The simulator is cleared as the transition begins, which sets it up for the
		// movement-only ticks that follow.
		simulator.clear();
	}


	/**
	 * Each left fighter is reset before the wave spawns, and FIGHTING is set last, after the new
	 * enemies are in place.
	 */
	private void startWaveFight() {
		for (int i = 0; i < left.size; i++) {
			resetFighterForWave(left.get(i));
		}
		spawnNextRightWave();
		setState(EndlessGraveyardFightState.FIGHTING);
	}

	@Override
	public void reset() {
		// The base reset runs first, and then the state becomes IDLE, which update does not tick.
		super.reset();
		setState(EndlessGraveyardFightState.IDLE);
	}

	public enum EndlessGraveyardFightState {
		IDLE,
		FIGHTING,
		START,
		WAVE_END_DELAY,
		WAVE_TRANSITION
	}
}
