/*
 * Runs a clan fight in which both sides queue waves of ranged human fighters, each followed by its
 * pets, and the waves fight in order until one side runs out. setupFight builds the waves from
 * fight data and seeds the simulator, start spawns the first wave on each side, and update then
 * advances the fight in fixed 1/60 s steps. Each fighter is registered with the tactical and boost
 * managers when it is added and unregistered when it is killed, and the managers are ticked inside
 * each fighting step. Tactical callbacks from both managers are forwarded to the event bus, and
 * boostListener feeds fighter state events back into the boost manager. reset clears both managers
 * and all per-fight timing so the instance can be set up again.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.fight.AQueuedFight;
import com.dralevia.zombieoutpost.logic.fight.MissionModeFighterFactory;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.FighterBoostManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.fightboost.RealTimeFightBoostManager;
import com.dralevia.zombieoutpost.logic.guild.event.ClanFightEventBus;
import com.dralevia.zombieoutpost.logic.guild.event.IGuildFightListener;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.RealTimeFightTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanFight extends AQueuedFight<ClanFightStates, IGuildFightListener> {

    private static final Logger log = LoggerFactory.getLogger(ClanFight.class);
    /**
     * Length of one simulation step in seconds; every state tick uses exactly this delta.
     */
    public static final float FIXED_SIM_STEP = 1f / 60f;
    /**
     * Caps the unprocessed time backlog at eight steps (8/60 ≈ 0.133 s), so a long frame cannot
     * trigger a burst of catch-up steps.
     */
    private static final float MAX_SIM_ACCUMULATED_TIME = FIXED_SIM_STEP * 8f;
    private static final int MAX_SIM_STEPS_PER_FRAME = 8;

    @Getter
    private final RealTimeFightTacticalsManager tacticalsManager;
    @Getter
    private final RealTimeFightBoostManager boostManager;

    @Getter
    private final IGuildFightListener boostListener;

    private final MissionModeFighterFactory fighterFactory = new MissionModeFighterFactory();

    /**
     * Scaled time not yet consumed by whole steps, carried over to the next update call.
     */
    private float simStepAccumulator = 0f;

    /**
     * Kept only so the debug summary can print the seed used.
     */
    private String fightSeed;
    @Getter
    private float fightTimeSeconds;

    public ClanFight() {
        super(new ClanFightEventBus());

        // Both managers get this same bridge, so their tactical layer and effect callbacks reach
        // this fight's event bus listeners.
        ILFTacticalEffectListener effectBridge = new ILFTacticalEffectListener() {
            @Override
            public void onTacticalLayerActivated(LFBoostContext context,
                                                 TargetSelection targetSelection,
                                                 LFBoostLayer layer,
                                                 TacticalEffectData effectData) {
                eventBus.onTacticalLayerActivated(context, targetSelection, layer, effectData);
            }

            @Override
            public void onTacticalEffectApplied(LiveFighter source,
                                                LiveFighter target,
                                                LFBoostLayer layer,
                                                TacticalEffectData effectData) {
                eventBus.onTacticalEffectApplied(source, target, layer, effectData);
            }
        };

        tacticalsManager = new RealTimeFightTacticalsManager(simulator, effectBridge);
        boostManager = new RealTimeFightBoostManager(simulator, effectBridge);

        // Only takes effect once it is added as a listener, as ClanFightSimulator does, and it
        // then routes every fighter state event to the boost manager.
        boostListener = new IGuildFightListener() {
            @Override
            public void onFighterState(LiveFighter fighter, FighterState state) {
                boostManager.processEvent(fighter, state);
            }
        };

        simulator.setWall(1f);
        statResolver.setTacticalsManager(tacticalsManager);
        statResolver.setBoostManager(boostManager);
    }

    /**
     * Clears any previous fight first, so calling this twice does not stack waves. Pets are
     * appended right after their owner within the same wave list, and the whole fight starts at
     * the end of the call.
     */
    public void setupFight(Array<ClanFightWave> leftTeam, Array<ClanFightWave> rightTeam, String seed) {
        reset();
        fightSeed = seed;

        simulator.setSeed(seed);

        for (ClanFightWave wave : leftTeam) {
            Array<LiveFighter> waveFighters = new Array<>();

            for (int i = 0; i < wave.getWaveFighters().size; i++) {
                IFightData fightData = wave.getWaveFighters().get(i);

                LiveFighter fighter = fighterFactory.createHumanFighter(fightData);
                fighter.setMelee(false);
                fighter.setRanged(true);
                fighter.setLeft(true);

                // Spacing depends only on the human fighter's index in the wave, so pets do not
                // push later fighters back: indices 0, 1 and 2 start at 3.5, 5.1 and 6.7.
                fighter.startPosition = 3.5f + 1.6f * i;
                fighter.destination = 0f;

                waveFighters.add(fighter);

                PetsSaveData petsSaveData = fightData.getPetsSaveData();
                Array<LiveFighter> pets = fighterFactory.createPetsFromSaveData(fighter, petsSaveData);
                waveFighters.addAll(pets);
            }

            queueLeft(waveFighters);
        }

        for (ClanFightWave wave : rightTeam) {
            Array<LiveFighter> waveFighters = new Array<>();

            for (int i = 0; i < wave.getWaveFighters().size; i++) {
                IFightData fightData = wave.getWaveFighters().get(i);
                LiveFighter fighter = fighterFactory.createHumanFighter(fightData);
                fighter.setMelee(false);
                fighter.setRanged(true);
                fighter.setLeft(false);

                fighter.startPosition = 3.5f + 1.6f * i;
                fighter.destination = 0f;

                waveFighters.add(fighter);

                PetsSaveData petsSaveData = fightData.getPetsSaveData();
                Array<LiveFighter> pets = fighterFactory.createPetsFromSaveData(fighter, petsSaveData);
                waveFighters.addAll(pets);
            }

            queueRight(waveFighters);
        }

        start();
    }

    /**
     * Registers the fighter with both managers before the base class adds it to the left team. A
     * null tactical registration skips priming, and a null boost registration skips the default
     * boosts.
     */
    @Override
    public void addLeft(LiveFighter f) {
        FighterTacticalsManager tacticalsManager = this.tacticalsManager.register(f);

        if (tacticalsManager != null) {
            tacticalsManager.primeBoostsWithOffset();
        }

        FighterBoostManager boostManager = this.boostManager.register(f);

        injectDefaultBoosts(boostManager);

        super.addLeft(f);
    }

    /**
     * Mirrors addLeft for the right team.
     */
    @Override
    public void addRight(LiveFighter f) {
        FighterTacticalsManager tacticalsManager = this.tacticalsManager.register(f);

        if (tacticalsManager != null) {
            tacticalsManager.primeBoostsWithOffset();
        }

        FighterBoostManager boostManager = this.boostManager.register(f);

        injectDefaultBoosts(boostManager);

        super.addRight(f);
    }

    /**
     * Every registered fighter receives its own copy of each default guild boost from the fight
     * balance data, in list order.
     */
    private void injectDefaultBoosts(FighterBoostManager boostManager) {
        if (boostManager == null) {
            return;
        }

        Array<FightBoostData> defaultBoosts = GameData.get()
            .getFightBalance()
            .getDefaultGuildBoosts();

        // just in case
        if (this.boostManager != null) {
            for (FightBoostData boostData : defaultBoosts) {
                boostManager.addBoost(boostData);
            }
        }

    }

    /**
     * Besides the dying fighter, any teammate whose owner id equals its id, such as its pets, is
     * made targetable and set to -999999 HP in the same call.
     */
    @Override
    protected void killDude(LiveFighter dude) {
        // Kill child fighter
        Array<LiveFighter> team = simulator.getTeam(dude);

        for (int i = 0; i < team.size; i++) {
            LiveFighter fighter = team.get(i);
            String fighterOwnerId = fighter.getOwnerId();
            if (fighterOwnerId != null && fighterOwnerId.equals(dude.getId())) {
                fighter.setTargetable(true);
                fighter.setCurrHp(-999999);
            }
        }

        // Unregistering here keeps the managers from ticking boosts or tactics for a fighter that
        // has already left the fight.
        boostManager.unregister(dude);
        tacticalsManager.unregister(dude);

        super.killDude(dude);
    }

    /**
     * Both queues restart from their first wave, and the fight enters FIGHTING straight away
     * without using WALK_UP.
     */
    public void start() {
        rightQueueIndex = 0;
        leftQueueIndex = 0;

        spawnNextLeftWave();
        spawnNextRightWave();

        startFight();
    }

    /**
     * Fixed-step accumulator. The delta is scaled by the brawl system's delta scale and clamped,
     * then cut into whole steps. For example, a 0.04 s delta at scale 1 from an empty accumulator
     * gives 2.4 steps, so 2 steps run and about 0.0067 s carries over. A 1 s delta is clamped to
     * 0.133 s, giving 8 steps, and the rest of that second is dropped.
     */
    public void update(float delta) {
        float scaledDelta = delta * ClanTotalBrawlSystem.getDeltaScale();
        simStepAccumulator = Math.min(simStepAccumulator + scaledDelta, MAX_SIM_ACCUMULATED_TIME);

        int steps = (int) (simStepAccumulator / FIXED_SIM_STEP);
        if (steps <= 0) {
            return;
        }

        simStepAccumulator -= steps * FIXED_SIM_STEP;

        for (int i = 0; i < steps; i++) {
            updateStep(FIXED_SIM_STEP);
        }
    }

    /**
     * IDLE and WALK_UP advance nothing, but fightTimeSeconds still accumulates in every state,
     * including after the fight has finished.
     */
    private void updateStep(float delta) {
        switch (state) {
            case FIGHTING -> tickFighting(delta);
            case FIGHT_FINISHED -> tickFightFinished(delta);
            case IDLE, WALK_UP -> {
            }
        }

        fightTimeSeconds += delta;
    }

    /**
     * Order matters: the simulator moves first, the managers then update boosts and tactics, stats
     * are resolved from the result, and the dead are removed before either side's wipe check. The
     * right side is checked first, so if both sides die in one step while the right queue is
     * empty, the left side wins and the method returns before the left side is checked.
     */
    private void tickFighting(float delta) {
        stateTimer += delta;

        simulator.tick(delta);

        tacticalsManager.tickAll(delta);
        boostManager.tickAll(delta);

        statResolver.processFighters(left);
        statResolver.processFighters(right);

        cleanDeadFighters();

        if (isRightDead()) {
            // When a wave is wiped, the simulator is cleared and all tactics are deactivated
            // before the next wave spawns. The fight ends only once that side's queue has no waves
            // left.
            simulator.clear();
            tacticalsManager.deActivateAll();

            if (rightQueueEmpty()) {
                setState(ClanFightStates.FIGHT_FINISHED);
                logFightFinishedSummary("LEFT_WIN");
                eventBus.dispatchVictory();
                return;
            }

            rightQueueIndex++;
            spawnNextRightWave();
        }

        if (isLeftDead()) {
            simulator.clear();
            tacticalsManager.deActivateAll();

            if (leftQueueEmpty()) {
                setState(ClanFightStates.FIGHT_FINISHED);
                logFightFinishedSummary("RIGHT_WIN");
                eventBus.dispatchDefeat();
                return;
            }

            leftQueueIndex++;
            spawnNextLeftWave();
        }
    }

    /**
     * After the fight ends, fighters keep moving but no combat runs.
     */
    private void tickFightFinished(float delta) {
        simulator.tickMovementOnly(delta);
    }

    /**
     * Staggers opening attacks by array position: with INTENSITY 1.0, fighters 0, 2 and 5 start
     * their attack timers at 1.0, 0.6 and 0, since the value is clamped at zero.
     */
    private void startFight() {
        for (int i = 0; i < left.size; i++) {
            LiveFighter f = left.get(i);
            resetFighterForWave(f);

            f.attackTimer = Math.max(0f, f.getRawStat(MStat.INTENSITY) - i * 0.2f);
        }

        for (int i = 0; i < right.size; i++) {
            LiveFighter f = right.get(i);
            resetFighterForWave(f);

            f.attackTimer = Math.max(0f, f.getRawStat(MStat.INTENSITY) - i * 0.2f);
        }

        setState(ClanFightStates.FIGHTING);
    }

    /**
     * Runs only in debug mode and lists each fighter that is still alive and targetable on either
     * side. A null or empty seed is shown as "<random>".
     */
    private void logFightFinishedSummary(String winner) {
        if (!EngineGlobal.isDebugMode()) {
            return;
        }

        StringBuilder alive = new StringBuilder();

        for (int i = 0; i < left.size; i++) {
            LiveFighter f = left.get(i);
            if (f.isDead() || !f.isTargetable()) {
                continue;
            }
            alive.append("left:").append(f.getId()).append('(').append(f.getFighterType()).append(')')
                .append(" hp=").append(f.getCurrHp()).append('/').append(f.getMaxHp()).append("\n");
        }

        for (int i = 0; i < right.size; i++) {
            LiveFighter f = right.get(i);
            if (f.isDead() || !f.isTargetable()) {
                continue;
            }
            alive.append("right:").append(f.getId()).append('(').append(f.getFighterType()).append(')')
                .append(" hp=").append(f.getCurrHp()).append('/').append(f.getMaxHp()).append("\n");
        }

        String seedToShow = (fightSeed == null || fightSeed.isEmpty()) ? "<random>" : fightSeed;
        log.info("Guild fight ended result={} fight time (seconds) ={} seed={} aliveFighters=\n{}", winner, fightTimeSeconds, seedToShow,
            alive.length() == 0 ? "none" : alive.toString());
    }

    /**
     * Also returns the state to IDLE, so update ticks nothing until start runs again.
     */
    @Override
    public void reset() {
        super.reset();
        boostManager.nuke();
        tacticalsManager.nuke();
        simStepAccumulator = 0f;
        fightSeed = null;
        fightTimeSeconds = 0f;
        setState(ClanFightStates.IDLE);
    }

}
