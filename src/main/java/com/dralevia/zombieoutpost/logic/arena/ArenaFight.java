/*
 * Runs a one-on-one arena fight on a fixed simulation step, adding tactical and boost handling to
 * the queued-fight base class. setupFight resets the fight, seeds the simulator, builds one ranged
 * fighter per side with its pets, drones and tactical loadout, then calls start. update turns real
 * time into whole fixed steps. Each step dispatches on the state: START only moves fighters,
 * PRE_START_DELAY waits one second, FIGHTING runs the full simulation until one side is dead, and
 * WAVE_END_DELAY waits before victory or defeat is dispatched and the fight drops to IDLE. The two
 * tactical managers and the real-time boost manager share the simulator and forward tactical
 * events to the event bus.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.arena.event.ArenaFightEventBus;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.logic.fight.AQueuedFight;
import com.dralevia.zombieoutpost.logic.fight.MissionModeFighterFactory;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.fightboost.RealTimeFightBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArenaFight extends AQueuedFight<ArenaFightStates, IArenaFightListener> {
    /**
     * One simulation step is 1/60 s. update and the background sim both advance in these units, so
     * the stepping does not depend on frame timing.
     */
    public static final float FIXED_SIM_STEP = 1f / 60f;
    private static final float PRE_START_DELAY_DURATION = 1f;
    private static final Logger log = LoggerFactory.getLogger(ArenaFight.class);

    /**
     * Real time not yet used by a whole fixed step. It is carried between update calls.
     */
    private float simStepAccumulator = 0f;

    /**
     * Outcome recorded when one side dies. It is read when the result is dispatched, which may be
     * after the WAVE_END_DELAY wait.
     */
    private boolean pendingVictoryResult = false;

    /**
     * Seconds to stay in WAVE_END_DELAY before dispatching the result. At 0 the result goes out on
     * the same step. The setter clamps it to be non-negative.
     */
    private float resultDispatchDelay = 0f;
    private final MissionModeFighterFactory fighterFactory = new MissionModeFighterFactory();

    @Getter
    private final FighterTacticalsManager leftTacticalsManager;
    @Getter
    private final FighterTacticalsManager rightTacticalsManager;

    private final RealTimeFightBoostManager boostManager;

    @Getter
    private IArenaFightListener boostListener;

    public ArenaFight() {
        super(new ArenaFightEventBus());

        // Forwards tactical events from the tactical and boost managers to this fight's event bus,
        // so listeners added to the fight receive them.
        ILFTacticalEffectListener tacticalListener = new ILFTacticalEffectListener() {
            @Override
            public void onTacticalLayerActivated(LFBoostContext context,
                                                 TargetSelection selection,
                                                 LFBoostLayer layer,
                                                 TacticalEffectData data) {
                eventBus.onTacticalLayerActivated(context, selection, layer, data);
            }

            @Override
            public void onTacticalEffectApplied(LiveFighter source,
                                                LiveFighter target,
                                                LFBoostLayer layer,
                                                TacticalEffectData data) {
                eventBus.onTacticalEffectApplied(source, target, layer, data);
            }
        };

        ArenaFight fight = this;
        // Both suppliers look up the fighter each time they are called, because fighters are only
        // added later in setupFight. The left side uses the player fighter and the right side uses
        // the first regular right-side fighter.
        leftTacticalsManager = new FighterTacticalsManager(simulator, () -> fight.getPlayerFighter(), tacticalListener);
        rightTacticalsManager = new FighterTacticalsManager(simulator, this::getOpponentFighter, tacticalListener);


        boostManager = new RealTimeFightBoostManager(simulator, tacticalListener);

        // Passes fighter state events to the boost manager. It only takes effect once it is added
        // to the fight as a listener, as ArenaFightBackgroundSim does.
        boostListener = new IArenaFightListener() {
            @Override
            public void onFighterState(LiveFighter fighter, FighterState state) {
                boostManager.processEvent(fighter, state);
            }
        };

        // Hands the boost manager and both tactical managers to the stat resolver, which
        // tickFighting calls for both sides on every fight step.
        statResolver.setBoostManager(boostManager);

        statResolver.add(leftTacticalsManager);
        statResolver.add(rightTacticalsManager);
    }

    public float getResultDispatchDelay() {
        return resultDispatchDelay;
    }

    /**
     * reset must come first so that boosts, the outcome and leftover step time from a previous
     * fight are cleared. The seed is set before any fighter is created. A side's tactical loadout
     * is only loaded when its save data is non-null.
     */
    public void setupFight(IFightData leftData, IFightData rightData, String seed) {
        reset();
        simulator.setSeed(seed);

        // --- Left side ---
        LiveFighter playerFromSave = fighterFactory.createHumanFighter(leftData);
        // Both sides fight ranged-only.
        playerFromSave.setMelee(false);
        playerFromSave.setRanged(true);
        addLeft(playerFromSave);
        fighterFactory.injectPlayerPetsFromSaveData(this, playerFromSave, leftData.getPetsSaveData());
        fighterFactory.injectDroneFromSaveData(this, playerFromSave, leftData.getDronesSaveData());
        if (leftData.getTacticalSaveData() != null) {
            leftTacticalsManager.initFromLoadout(leftData.getTacticalSaveData());
        }

        // --- Right side ---
        Array<LiveFighter> arenaOpponents = new Array<>();

        // The opponent is placed on the right, with the start position and destination that the
        // START movement phase walks it toward.
        LiveFighter opponent = fighterFactory.createHumanFighter(rightData);
        opponent.setLeft(false);
        opponent.startPosition = 2.5f;
        opponent.destination = 0;
        opponent.setMelee(false);
        opponent.setRanged(true);
        // addRight registers the opponent with the boost manager before its drones and pets are
        // attached to it.
        addRight(opponent);
        arenaOpponents.add(opponent);
        fighterFactory.injectDroneFromSaveData(this, opponent, rightData.getDronesSaveData());
        fighterFactory.injectPlayerPetsFromSaveData(this, opponent, rightData.getPetsSaveData());
        if (rightData.getTacticalSaveData() != null) {
            rightTacticalsManager.initFromLoadout(rightData.getTacticalSaveData());
        }

        // The queue holds this single opponent. start resets rightQueueIndex to 0.
        queueRight(arenaOpponents);

        start();
    }

    @Override
    public void addLeft(LiveFighter f) {
        // Each added fighter is registered with the boost manager and given the default arena
        // boosts before the base class adds it.
        FighterBoostManager m = boostManager.register(f);
        injectDefaultBoosts(m);
        super.addLeft(f);
    }

    @Override
    public void addRight(LiveFighter f) {
        FighterBoostManager m = boostManager.register(f);
        injectDefaultBoosts(m);
        super.addRight(f);
    }

    /**
     * Adds each default arena boost from the game balance data to the fighter's boost manager. A
     * null manager is skipped.
     */
    private void injectDefaultBoosts(FighterBoostManager manager) {
        if (manager == null) return;

        Array<FightBoostData> boosts = GameData.get().getFightBalance().getDefaultArenaBoosts();

        if (boostManager != null) {
            for (FightBoostData boost : boosts) {
                manager.addBoost(boost);
            }
        }
    }

    @Override
    protected void resetFighterForWave(LiveFighter f) {
        super.resetFighterForWave(f);

        // Only right-side fighters have their attack timer scaled to 80%, floored at 0. For
        // example, 1.5 becomes 1.2.
        if (f.isRight()) {
            f.attackTimer = Math.max(0f, f.attackTimer * 0.8f);
        }
    }

    /**
     * Returns the first right-side fighter of type REGULAR, which skips other fighter types such
     * as pets or drones. Returns null if there is none.
     */
    private LiveFighter getOpponentFighter() {
        for (int i = 0; i < right.size; i++) {
            LiveFighter f = right.get(i);
            if (!f.isLeft() && f.getFighterType() == LiveFighter.FighterType.REGULAR) {
                return f;
            }
        }
        return null;
    }

    //region FightStates

    public void start() {
        // Rewinds the right queue and primes both sides' tactical boosts before the START movement
        // phase begins.
        rightQueueIndex = 0;
        primeTacticals();
        setState(ArenaFightStates.START);
    }

    /**
     * Hold-to-slow is off only while fighters are still moving into position.
     */
    public boolean isHoldToSlowEnabled() {
        return state != ArenaFightStates.START;
    }

    /**
     * Example: 0.04 s with an empty accumulator gives 0.04 × 60 = 2.4, so 2 steps run and about
     * 0.0067 s is carried to the next call.
     */
    public void update(float deltaSeconds) {
        simStepAccumulator += deltaSeconds;
        int steps = (int) (simStepAccumulator / FIXED_SIM_STEP);

        // Calls shorter than one step only add to the accumulator.
        if (steps <= 0) return;

        simStepAccumulator -= steps * FIXED_SIM_STEP;

        for (int i = 0; i < steps; i++) {
            updateStep(FIXED_SIM_STEP);
        }
    }

    private void updateStep(float delta) {
        switch (state) {
            case START -> tickStart(delta);
            case PRE_START_DELAY -> tickPreStartDelay(delta);
            case FIGHTING -> tickFighting(delta);
            case WAVE_END_DELAY -> tickWaveEndDelay(delta);
            // IDLE ignores updates, so nothing advances after a result or a reset.
            case IDLE -> {
            }
        }
    }

    /**
     * Only tactical cooldowns advance here. The fight starts once one second has accumulated,
     * which takes about 60 steps.
     */
    private void tickPreStartDelay(float delta) {
        tickTacticalCooldownsOnly(delta);

        stateTimer += delta;

        if (stateTimer >= PRE_START_DELAY_DURATION) {
            startFight();
        }
    }

    /**
     * Cooldowns charge without running a full tactical tick, so abilities recharge during the
     * intro without taking effect.
     */
    private void tickTacticalCooldownsOnly(float delta) {
        leftTacticalsManager.tickOnlyCooldowns(delta);
        rightTacticalsManager.tickOnlyCooldowns(delta);
    }

    private void primeTacticals() {
        getLeftTacticalsManager().primeBoosts();
        getRightTacticalsManager().primeBoosts();
    }

    /**
     * Runs full tactical ticks for both sides, then ticks the boosts of every fighter registered
     * with the boost manager.
     */
    private void tickBoosts(float delta) {
        getLeftTacticalsManager().tick(delta);
        getRightTacticalsManager().tick(delta);

        boostManager.tickAll(delta);
    }

    private void tickStart(float delta) {
        // Movement runs at double speed, so each 1/60 s step moves fighters as if 1/30 s had
        // passed.
        float startSpeed = 2f;

        simulator.tickMovementOnly(startSpeed * delta);
        tickTacticalCooldownsOnly(delta);

        // The delay begins only once every fighter is at its destination.
        if (allReachedDestination()) {
            setState(ArenaFightStates.PRE_START_DELAY);
        }
    }

    /**
     * Order per step: simulate, tick boosts, resolve stats, remove dead fighters, then check for
     * an end. The right side is checked first, so if both sides die on the same step, the result
     * is a victory.
     */
    private void tickFighting(float delta) {
        stateTimer += delta;

        simulator.tick(delta);
        tickBoosts(delta);
        statResolver.processFighters(left);
        statResolver.processFighters(right);

        cleanDeadFighters();

        if (isRightDead()) {
            // The simulator is cleared and all boosts are deactivated before the result is
            // dispatched, so nothing keeps acting after the fight ends.
            simulator.clear();
            deActivateAllBoosts();

            pendingVictoryResult = true;
            dispatchFightResultOrDelay();
            return;
        }

        if (isLeftDead()) {
            simulator.clear();
            deActivateAllBoosts();

            pendingVictoryResult = false;
            dispatchFightResultOrDelay();
            return;
        }

    }

    private void tickWaveEndDelay(float delta) {
        stateTimer += delta;

        // Waits until the state timer reaches the configured delay.
        if (stateTimer < resultDispatchDelay) return;

        dispatchFightResultNow();
    }

    /**
     * A delay of 0 dispatches the result immediately on the same step. Otherwise the fight waits
     * in WAVE_END_DELAY.
     */
    private void dispatchFightResultOrDelay() {
        if (resultDispatchDelay <= 0f) {
            dispatchFightResultNow();
            return;
        }

        setState(ArenaFightStates.WAVE_END_DELAY);
    }

    private void dispatchFightResultNow() {
        // The state becomes IDLE before listeners run. Later updates then do nothing, and a
        // listener that sets up a new fight is not overridden afterwards.
        setState(ArenaFightStates.IDLE);

        if (pendingVictoryResult) {
            eventBus.dispatchVictory();
            return;
        }

        eventBus.dispatchDefeat();
    }

    /**
     * Every fighter on both sides is reset for the wave before FIGHTING begins.
     */
    private void startFight() {
        for (int i = 0; i < left.size; i++) {
            resetFighterForWave(left.get(i));
        }

        for (int i = 0; i < right.size; i++) {
            resetFighterForWave(right.get(i));
        }

        setState(ArenaFightStates.FIGHTING);
    }

    /**
     * Used both on reset and at the end of a fight. nuke clears the boost manager's state across
     * all fighters.
     */
    private void deActivateAllBoosts() {
        leftTacticalsManager.deActivateAll();
        rightTacticalsManager.deActivateAll();

        boostManager.nuke();
    }
    //endregion

    public void setResultDispatchDelay(float delay) {
        // Negative values are clamped: -2 becomes 0, which means the result is dispatched
        // immediately.
        resultDispatchDelay = Math.max(0f, delay);
    }

    @Override
    public void reset() {
        // The accumulator is zeroed so that leftover time from an earlier fight cannot produce
        // steps. resultDispatchDelay is kept across resets.
        super.reset();
        deActivateAllBoosts();
        pendingVictoryResult = false;
        simStepAccumulator = 0f;
        setState(ArenaFightStates.IDLE);
    }
}
