/*
 * Runs a wave-based fight as a state machine over the left side and a queue of right-side waves.
 * start() rewinds the wave queue, loads and primes tacticals, and enters START. update() scales
 * each frame's delta by the fight system's time scale, advances the world and calls one tick
 * method per state. START, WAVE_END_DELAY and WAVE_TRANSITION each end in startWaveFight, which
 * spawns a wave and enters FIGHTING. FIGHTING ends in defeat, victory or a delay before the next
 * wave. Tactical events from both managers are relayed onto the fight's event bus, and
 * fighter-state events feed the boost manager.
 */
package com.dralevia.zombieoutpost.logic.libraryrun;

import com.dralevia.zombieoutpost.logic.fight.AQueuedFight;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.libraryrun.event.ILibraryRunFightListener;
import com.dralevia.zombieoutpost.logic.libraryrun.event.LibraryRunFightEventBus;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.worlds.LibraryRunWorld;

public class LibraryRunFight extends AQueuedFight<LibraryRunFight.LibraryRunFightState, ILibraryRunFightListener> {

    public enum LibraryRunFightState {
        IDLE,
        START,
        FIGHTING,
        WAVE_END_DELAY,
        WAVE_TRANSITION
    }

    /**
     * Seconds of scaled time spent in WAVE_END_DELAY before the next wave is spawned.
     */
    private static final float WAVE_END_DELAY = 1.0f;
    /**
     * Seconds of scaled time a WAVE_TRANSITION lasts before the next wave is spawned.
     */
    private static final float WAVE_TRANSITION_DURATION = 1.2f;

    /**
     * Set by setWorld; update dereferences it on every call, so it must be set before the first
     * update.
     */
    private LibraryRunWorld world;

    private final FighterTacticalsManager fightTacticalsManager;
    private final FighterBoostManager boostManager;

    public void setWorld(LibraryRunWorld world) {
        this.world = world;
    }

    public FighterTacticalsManager getFightTacticalsManager() {
        return fightTacticalsManager;
    }

    public FighterBoostManager getBoostManager() {
        return boostManager;
    }

    public LibraryRunFight() {
        super(new LibraryRunFightEventBus());

        // One listener is shared by both managers, so tactical activations and applied effects
        // from either reach every listener of this fight, such as the view controller.
        ILFTacticalEffectListener tacticalListener = new ILFTacticalEffectListener() {
            @Override
            public void onTacticalLayerActivated(LFBoostContext context, TargetSelection selection, LFBoostLayer layer, TacticalEffectData data) {
                eventBus.onTacticalLayerActivated(context, selection, layer, data);
            }

            @Override
            public void onTacticalEffectApplied(LiveFighter instigator, LiveFighter target, LFBoostLayer layer, TacticalEffectData data) {
                eventBus.onTacticalEffectApplied(instigator, target, layer, data);
            }
        };

        // The player fighter is passed as a method reference, so it is looked up on each use
        // rather than captured while no fighters exist yet.
        fightTacticalsManager = new FighterTacticalsManager(simulator, this::getPlayerFighter, tacticalListener);
        boostManager = new FighterBoostManager(simulator, this::getPlayerFighter, tacticalListener);

        eventBus.addListener(new ILibraryRunFightListener() {
            @Override
            public void onFighterState(LiveFighter who, FighterState state) {
                boostManager.processEvent(who, state);
            }
        });

        // Both managers join the stat resolver that tickFighting runs over each side every frame.
        statResolver.add(fightTacticalsManager);
        statResolver.add(boostManager);
    }

    public void start() {
        // Rewinds to the first queued right wave, so waves must be queued before start is called,
        // as startFight does.
        rightQueueIndex = 0;
        fightTacticalsManager.initFromCurrentLoadout();
        fightTacticalsManager.primeBoosts();
        setState(LibraryRunFightState.START);
    }

    public void update(float delta) {
        // Every state, timers included, uses the scaled delta: at time scale 2 a 0.016 s frame
        // counts as 0.032 s.
        delta *= LibraryRunFightSystem.getDeltaScale();

        world.update(delta);

        // IDLE has no case, so in that state only the world keeps updating.
        switch (state) {
            case START:
                tickStart(delta);
                break;
            case FIGHTING:
                tickFighting(delta);
                break;
            case WAVE_END_DELAY:
                tickWaveEndDelay(delta);
                break;
            case WAVE_TRANSITION:
                tickWaveTransition(delta);
                break;
        }
    }

    private void tickWaveEndDelay(float delta) {
        // The simulator runs at twice the scaled delta while the timer uses the scaled delta. At
        // time scale 1 the delay lasts 1.0 s of real time, and the cleared simulator advances 2.0
        // s in that span.
        simulator.tick(delta * 2.0f);
        stateTimer += delta;
        if (stateTimer >= WAVE_END_DELAY) {
            startWaveFight();
        }
    }

    private void tickStart(float delta) {
        // Only movement and cooldowns advance until everyone is in place
        simulator.tickMovementOnly(delta * 2.0f);
        fightTacticalsManager.tickOnlyCooldowns(delta);

        if (allReachedDestination()) {
            startWaveFight();
        }
    }

    private void tickWaveTransition(float delta) {
        stateTimer += delta;
        fightTacticalsManager.tickOnlyCooldowns(delta);
        // Only movement and cooldowns advance during the transition
        simulator.tickMovementOnly(delta * 2.0f);
        if (stateTimer >= WAVE_TRANSITION_DURATION) {
            startWaveFight();
        }
    }

    /**
     * Dead fighters are removed before stats are processed and before the death checks, so the
     * checks see this frame's casualties.
     */
    private void tickFighting(float delta) {
        simulator.tick(delta);
        fightTacticalsManager.tick(delta);
        boostManager.tick(delta);

        cleanDeadFighters();

        // Process fighter effects for both sides
        statResolver.processFighters(left);
        statResolver.processFighters(right);

        // The left side is checked first, so if both sides die in the same frame the result is a
        // defeat.
        if (isLeftDead()) {
            fightTacticalsManager.deActivateAll();
            boostManager.deActivateAll();
            setState(LibraryRunFightState.IDLE);
            eventBus.dispatchDefeat();
            return;
        }

        // Tacticals and boosts are deactivated both on victory and before each following wave.
        if (isRightDead()) {
            fightTacticalsManager.deActivateAll();
            boostManager.deActivateAll();

            if (rightQueueEmpty()) {
                setState(LibraryRunFightState.IDLE);
                eventBus.dispatchVictory();
            } else {
                // The queue advances here, and startWaveFight spawns the next wave once the delay
                // expires.
                rightQueueIndex++;
                simulator.clear();
                setState(LibraryRunFightState.WAVE_END_DELAY); // short delay before the next wave
            }
        }
    }

    private void startWaveTransition() {
        setState(LibraryRunFightState.WAVE_TRANSITION);
        simulator.clear();
    }

    /**
     * The shared exit of START, WAVE_END_DELAY and WAVE_TRANSITION. Left fighters are reset before
     * the new right wave is spawned.
     */
    private void startWaveFight() {
        // Reset left fighters for the next wave
        for (int i = 0; i < left.size; i++) {
            resetFighterForWave(left.get(i));
        }
        spawnNextRightWave();
        setState(LibraryRunFightState.FIGHTING);
    }

    @Override
    public void reset() {
        // Ends in IDLE, so update leaves the fight frozen until start is called again.
        super.reset();
        setState(LibraryRunFightState.IDLE);
    }
}
