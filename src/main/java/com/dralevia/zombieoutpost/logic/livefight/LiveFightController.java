/*
 * Runs a live fight between a left side (the player fighter, an optional drone and loadout pets)
 * and a right side (enemy waves) on top of a RealTimeFightSimulator that holds the same two
 * arrays. Simulator callbacks are forwarded to the event bus and the boost manager, and a
 * FightStatResolver that combines tacticals and boosts recalculates each fighter when it spawns
 * and processes both sides every tick. A wave begins with startWaveFight, and tickFight then runs
 * each frame: it removes dead fighters, settles delayed boss deaths, ticks the simulator and
 * finally processes stats. A dead enemy fires a kill event, grants a reward that may carry extra
 * shovel drops, and is passed to the factory's freeFighter. Bosses with a death animation override
 * wait a fixed delay before that happens.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFBoostsManager;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.ILFTacticalEffectListener;
import com.dralevia.zombieoutpost.logic.livefight.event.ILiveFightStateListener;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightDamageDoneEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEnemyKilledEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEventBus;
import com.dralevia.zombieoutpost.logic.livefight.stat.FightStatResolver;
import com.dralevia.zombieoutpost.logic.livefight.stat.LFStatManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.LFighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LostBossRetryShovelTutorial;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightController implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(LiveFightController.class);
    private final LiveFightEventBus eventBus;
    private final RealTimeFightSimulator simulator;
    /**
     * These array objects are given to the simulator and to LFStatManager in the constructor and
     * are never replaced, only filled, emptied and cleared here.
     */
    private final Array<LiveFighter> left = new Array<>();
    private final Array<LiveFighter> right = new Array<>();

    private final LFStatManager statChangeListener;
    private final LFBoostsManager boostsManager;
    private final LFighterTacticalsManager fightTacticalsManager;
    private final FightStatResolver statResolver;

    private final LiveFightFighterFactory fighterFactory;

    /**
     * Keyed by pet name from the loadout or equip events; spawnLeftPet checks it so the same pet
     * is not spawned twice, and killEveryone clears it because the pet fighters are freed there.
     */
    private final ObjectMap<String, LiveFighter> petFighterMap = new ObjectMap<>();

    /**
     * Bosses already removed from right whose kill event, reward and freeing wait for their delay
     * to run out.
     */
    private final Array<PendingEnemyDeath> pendingEnemyDeaths = new Array<>();

    /**
     * Extra walk time added for each new enemy group; it grows by GROUP_SEPARATION_DELAY whenever
     * a group fills up.
     */
    private float currentGroupDelay;
    /**
     * Enemies placed into the current group so far; compared against currentGroupTarget in
     * spawnRight.
     */
    private int currentGroupCount;
    /**
     * Random group size between MIN_DESIRED_GROUP_COUNT and MAX_DESIRED_GROUP_COUNT inclusive,
     * re-rolled at each wave start and each time a group fills.
     */
    private int currentGroupTarget;

    public RealTimeFightSimulator getSimulator() {
        return simulator;
    }

    public LiveFightEventBus getEventBus() {
        return eventBus;
    }

    private static final float GROUP_SEPARATION_DELAY = .75f;
    private static final int MIN_DESIRED_GROUP_COUNT = 2;
    private static final int MAX_DESIRED_GROUP_COUNT = 4;
    /**
     * Seconds a qualifying boss stays in pendingEnemyDeaths before its kill is resolved.
     */
    private static final float BOSS_DEATH_RESOLUTION_DELAY_SECONDS = 4f;
    private static final float BOSS_DEATH_POST_ANIMATION_DELAY_SECONDS = 1f;

    public LiveFightController(LiveFightEventBus fightEventBus) {
        this.eventBus = fightEventBus;
        // The callbacks read boostsManager when they run, not when created, so it can be assigned
        // later in this constructor.
        simulator = new RealTimeFightSimulator(new IRealTimeFightCallbacks() {
            @Override
            public void onFighterState(LiveFighter fighter, FighterState fighterState) {
                eventBus.dispatchFighterState(fighter, fighterState);
                boostsManager.processEvent(fighter, fighterState);
            }

            @Override
            public void onAttackEnd(Attack attack) {
                eventBus.dispatchAttackEnd(attack);
            }

            @Override
            public void onDamageTaken(LiveFighter victim, float damage, Attack cause) {
                eventBus.dispatchDamageTaken(victim, damage, cause);
                // Every hit is first dispatched to the bus; only positive damage taken by a
                // right-side fighter also fires LiveFightDamageDoneEvent.
                if (victim == null || !victim.isRight() || damage <= 0f) return;
                LiveFightDamageDoneEvent.fire(damage);
            }

            @Override
            public void onAttackStart(Attack attack) {
                eventBus.dispatchAttackStarted(attack);
            }
        });
        simulator.setLeft(left);
        simulator.setRight(right);
        simulator.setWall(4f);

        statChangeListener = new LFStatManager(left);

        // Passing getPlayerFighter as a method reference lets the manager look up the current
        // player each time, even after the player is freed and spawned again.
        boostsManager = new LFBoostsManager(simulator, this::getPlayerFighter, new ILFTacticalEffectListener() {
            @Override
            public void onTacticalLayerActivated(LFBoostContext ctx, TargetSelection targetSelection, LFBoostLayer boostLayer, TacticalEffectData effect) {
                eventBus.onTacticalLayerActivated(ctx, targetSelection, boostLayer, effect);
            }

            @Override
            public void onTacticalEffectApplied(LiveFighter source, LiveFighter target, LFBoostLayer layer, TacticalEffectData effect) {
                eventBus.onTacticalEffectApplied(source, target, layer, effect);
            }
        });

        fightTacticalsManager = new LFighterTacticalsManager(simulator, this::getPlayerFighter, new ILFTacticalEffectListener() {
            @Override
            public void onTacticalLayerActivated(LFBoostContext ctx, TargetSelection targetSelection, LFBoostLayer boostLayer, TacticalEffectData effect) {
                eventBus.onTacticalLayerActivated(ctx, targetSelection, boostLayer, effect);
            }

            @Override
            public void onTacticalEffectApplied(LiveFighter source, LiveFighter target, LFBoostLayer layer, TacticalEffectData effect) {
                eventBus.onTacticalEffectApplied(source, target, layer, effect);
            }
        });

        // Both managers are registered as stat sources, so recalc and processFighters include
        // tactical and boost effects.
        statResolver = new FightStatResolver();
        statResolver.add(fightTacticalsManager);
        statResolver.add(boostsManager);

        this.fighterFactory = new LiveFightFighterFactory();
    }

    public Array<LiveFighter> getLeft() {
        return left;
    }

    public Array<LiveFighter> getRight() {
        return right;
    }

    public LiveFightFighterFactory getFighterFactory() {
        return fighterFactory;
    }

    public FightStatResolver getStatResolver() {
        return statResolver;
    }

    public LFStatManager getStatChangeListener() {
        return statChangeListener;
    }

    public LFighterTacticalsManager getFightTacticalsManager() {
        return fightTacticalsManager;
    }

    public LFBoostsManager getBoostsManager() {
        return boostsManager;
    }

    /**
     * Only REGULAR fighters are checked, so drones and pets never hold this back; an empty left
     * side returns true.
     */
    public boolean leftReachedDestination() {
        for (LiveFighter dude : left) {
            if (dude.getFighterType() != LiveFighter.FighterType.REGULAR) continue;
            if (!dude.reachedDestination()) {
                return false;
            }
        }

        return true;
    }

    public void addListener(ILiveFightStateListener stateListener) {
        eventBus.addListener(stateListener);
    }

    /**
     * The player is spawned first because the drone and the pets copy the player's secondsWalked
     * when they spawn.
     */
    public void ensureLeftSpawns() {
        ensurePlayerSpawned();
        ensureDroneSpawned();
        ensurePetsSpawned();
    }

    private void ensurePlayerSpawned() {
        // Spawns a new player only when no REGULAR fighter is left, so repeated calls do not add a
        // second one.
        int playerAmount = getFighterAmount(LiveFighter.FighterType.REGULAR);
        if (playerAmount <= 0) spawnLeft();
    }

    private void ensureDroneSpawned() {
        // No drone is spawned unless the save data owns at least one drone part.
        if (DronesManager.getSaveData().getOwnedPartCount() <= 0) return;

        int droneAmount = getFighterAmount(LiveFighter.FighterType.DRONE);
        if (droneAmount <= 0) spawnLeftDrone();
    }

    private void ensurePetsSpawned() {
        // Null loadout slots are skipped; names already in petFighterMap are ignored inside
        // spawnLeftPet, so calling this again does not duplicate pets.
        Array<String> currentLoadout = PetsManager.getCurrentLoadout();

        for (String petData : currentLoadout) {
            if (petData == null) continue;
            spawnLeftPet(petData);
        }
    }

    @EventHandler
    public void onPetEquip(PetEquippedEvent event) {
        String name = event.getItem().getData().getName();
        spawnLeftPet(name);
    }

    @EventHandler
    public void onPetLoadoutChanged(PetsLoadoutChangedEvent event) {
        // The keys are copied first because despawnLeftPet removes entries from petFighterMap
        // during the loop; the whole loadout is then spawned again from scratch.
        Array<String> keys = petFighterMap.keys().toArray(new Array<>());
        for (String key : keys) {
            despawnLeftPet(key);
        }

        ensurePetsSpawned();
    }

    @EventHandler
    public void onDroneEquip(DroneEquippedEvent event) {
        ensureDroneSpawned();
    }

    @EventHandler
    public void onPetUnequipped(PetUnequippedEvent event) {
        String name = event.getItem().getData().getName();
        despawnLeftPet(name);
    }

    @EventHandler
    public void onWeaponSkinChanged(MilitaryGearSkinEquippedEvent event) {
        // The skin is stored by its military slot on the current player; with no player or an
        // unknown skin id nothing changes.
        LiveFighter currPlayer = getPlayerFighter();
        if (currPlayer == null) return;

        String skin = event.getSkin();
        MilitaryGearSkinData skinData = GameData.get().getSkin(skin);
        if (skinData == null) return;

        currPlayer.getMilitarySkins().put(skinData.getMilitarySlot(), skin);
    }

    public void resetLeftFightersState() {
        for (LiveFighter dude : left) {
            resetFighterForNextWave(dude);
        }
    }

    /**
     * Every left fighter is set back to max HP, but the REGEN state is only dispatched for
     * targetable ones.
     */
    public void restoreLeftFightersHp() {
        for (LiveFighter dude : left) {
            dude.setCurrHp(dude.getMaxHp());
            if (dude.isTargetable()) eventBus.dispatchFighterState(dude, FighterState.REGEN);
        }
    }

    /**
     * Pending boss deaths are dropped without rewards, the left side is filled in and reset, and
     * any remaining enemies are killed before group state is reset and the new wave spawns.
     */
    public void startWaveFight(LFightWaveData lFightWaveData) {
        simulator.clear();
        clearPendingEnemyDeaths();

        ensureLeftSpawns();
        resetLeftFightersState();

        killFighters(right);

        currentGroupCount = 0;
        currentGroupDelay = 0f;
        currentGroupTarget = MathUtils.random(MIN_DESIRED_GROUP_COUNT, MAX_DESIRED_GROUP_COUNT);

        spawnEnemies(lFightWaveData);
    }

    /**
     * Minion waves are spawned first, recursively and depth first, then this wave's own enemies;
     * each wave restarts the index i at 0, while group state and right.size keep growing across
     * all of them.
     */
    private void spawnEnemies(LFightWaveData lFightWaveData) {
        Array<LFightWaveData> minionWaves = lFightWaveData.getMinionWaves();

        if (minionWaves != null) {
            for (LFightWaveData minionWave : minionWaves) {
                spawnEnemies(minionWave);
            }
        }

        float antiStatValueForWave = getAntiStatValueForWave();
        int enemiesAmount = lFightWaveData.getEnemiesAmount();

        for (int i = 0; i < enemiesAmount; i++) {
            spawnRight(lFightWaveData, antiStatValueForWave, i);
        }
    }

    /**
     * Both variables are one-based: globalStage is the encounter index plus one and TOTAL_STAGES
     * is the encounter total plus one.
     */
    private float getAntiStatValueForWave() {
        return LiveFightSystem.getConfig().getAntiStatGenFormula()
                .setVariable("globalStage", LiveFightSystem.getGlobalEncounterIndex() + 1)
                .setVariable("TOTAL_STAGES", LiveFightSystem.getConfig().getTotalEncounters() + 1)
                .evaluateToFloat();
    }

    /**
     * Clears crit streaks, poison, stun, attack timer and last target so nothing carries over
     * between waves; HP is not touched here.
     */
    private void resetFighterForNextWave(LiveFighter dude) {
        dude.consecutiveCrits = 0;
        dude.poisonReceiveDmg = 0f;
        dude.poisonDuration = 0f;
        dude.poisonStacks = 0;
        dude.poisonIntervalTimer = 0f;

        dude.attackTimer = 0f;
        dude.stunTimer = 0f;
        dude.lastTarget = null;

        // Left fighters start with a charged timer: pets at half the configured pet hit speed,
        // others at their raw INTENSITY stat; right fighters keep 0.
        if (dude.isLeft()) {
            if (dude.getFighterType() == LiveFighter.FighterType.PET) {
                dude.attackTimer = LiveFightSystem.getConfig().getPetHitSpd() * 0.5f;
            } else {
                dude.attackTimer = dude.getRawStat(MStat.INTENSITY);
            }
        }
    }

    /**
     * Dead fighters are cleaned before the simulator ticks and stats are processed after it, so
     * stat processing sees this tick's results.
     */
    public void tickFight(float delta) {
        cleanDedFighters();
        tickPendingEnemyDeaths(delta);
        simulator.tick(delta);

        statResolver.processFighters(left);
        statResolver.processFighters(right);
    }

    /**
     * Moves every fighter on both sides without attacks, death cleanup or stat processing.
     */
    public void tickMovementOnly(float delta) {
        for (int i = 0; i < left.size; i++) {
            LiveFighter lf = left.get(i);
            simulator.tickMovement(lf, delta);
        }
        for (int i = 0; i < right.size; i++) {
            LiveFighter rf = right.get(i);
            simulator.tickMovement(rf, delta);
        }
    }

    private void spawnLeft() {
        LiveFighter player = fighterFactory.spawnLeft();

        left.add(player);
        statChangeListener.onFighterAdded(player);

        // Recalculated after registering with the stat listener, so the new player starts with
        // resolved stats before SPAWNED is dispatched.
        statResolver.recalc(player);

        eventBus.dispatchFighterState(player, FighterState.SPAWNED);
    }

    private void spawnLeftPet(String petData) {
        if (petFighterMap.containsKey(petData)) return;

        PetItemData petItem = PetsManager.getItemData(petData);
        if (petItem == null) return;

        LiveFighter petFighter = fighterFactory.spawnLeftPet(petItem);

        left.add(petFighter);
        statChangeListener.onFighterAdded(petFighter);

        petFighterMap.put(petData, petFighter);

        // The pet starts with the player's secondsWalked; if no player exists it keeps the
        // factory's value.
        LiveFighter currPlayer = getPlayerFighter();
        if (currPlayer != null) {
            petFighter.secondsWalked = currPlayer.secondsWalked;
        }

        statResolver.recalc(petFighter);

        eventBus.dispatchFighterState(petFighter, FighterState.SPAWNED);
    }
    /**
     * Returns the first REGULAR fighter on the left, or null when the player has been removed.
     */
    public LiveFighter getPlayerFighter() {
        for (int i = 0; i < left.size; i++) {
            LiveFighter lf = left.get(i);
            if (lf.getFighterType() == LiveFighter.FighterType.REGULAR) return lf;
        }

        return null;
    }

    private int getFighterAmount(LiveFighter.FighterType type) {
        int count = 0;
        for (LiveFighter dude : left) {
            if (dude.getFighterType() == type) count++;
        }

        return count;
    }

    /**
     * An unknown name is only logged; a fighter is matched by identity, and its map entry is
     * removed only when it was still in left.
     */
    private void despawnLeftPet(String petData) {
        if (!petFighterMap.containsKey(petData)) {
            log.info("Trying to despawn non existing pet: {}", petData);
            return;
        }

        LiveFighter lFighter = petFighterMap.get(petData);
        boolean remove = left.removeValue(lFighter, true);
        if (remove) {
            killDude(lFighter);
            petFighterMap.remove(petData);
        }
    }

    /**
     * Unlike the player and pets, the drone is recalculated before it is added to left.
     */
    private void spawnLeftDrone() {
        LiveFighter drone = fighterFactory.spawnLeftDrone();

        LiveFighter currPlayer = getPlayerFighter();
        if (currPlayer != null) {
            drone.secondsWalked = currPlayer.secondsWalked;
        }

        statChangeListener.onFighterAdded(drone);
        statResolver.recalc(drone);

        left.add(drone);
        eventBus.dispatchFighterState(drone, FighterState.SPAWNED);
    }

    /**
     * Places an enemy behind the spawn line so groups arrive in waves. Example with target 3:
     * enemies one to three get delay 0; the fourth sees count 3, so delay becomes 0.75 and count
     * resets. With right.size 3 (startPosCorr 1.5) and MOVE_SPEED 2 (m = 3), walk time is (1.5 +
     * 0.75) * 3 = 6.75, so startPosition is spawnDistance + 6.75.
     */
    private void spawnRight(LFightWaveData lFightWaveData, float antiStatValue, int i) {
        LiveFightGameData fightConf = LiveFightSystem.getConfig();
        LiveFighter fighter = fighterFactory.spawnRight(lFightWaveData, antiStatValue, i);
        // The boss flag comes from the wave, so every enemy of a boss wave, including index 0
        // onward, is marked as a boss.
        fighter.setBoss(lFightWaveData.isBossWave());

        statResolver.recalc(fighter);

        float startPosCorr = right.size * 0.5f;
        if (currentGroupCount >= currentGroupTarget) {
            currentGroupDelay += GROUP_SEPARATION_DELAY;
            currentGroupCount = 0;

            currentGroupTarget = MathUtils.random(MIN_DESIRED_GROUP_COUNT, MAX_DESIRED_GROUP_COUNT);
        }
        currentGroupCount++;

        float m = fighter.getRawStat(MStat.MOVE_SPEED) + 1f; //magic formula to not pop pop
        float desiredWalkTime = (startPosCorr + currentGroupDelay) * m;
        float spawnDistance = fightConf.getSpawnDistance();
        // The wiggle factor lies between 0.8 and 1.2; with spawnDistance 10 and ranged stop 4 it
        // gives a stop point from 5.2 (0.8) through 4 (1.0) to 2.8 (1.2).
        float wiggle = MathUtils.random(-0.2f, 0.2f) + 1f;
        float stopKinda = spawnDistance - (spawnDistance - fightConf.getRangedStopDistance()) * wiggle;

        fighter.startPosition = spawnDistance + desiredWalkTime;
        // Ranged enemies stop at the wiggled distance; melee enemies walk all the way to 0.
        fighter.destination = fighter.isRanged() ? stopKinda : 0;

        right.add(fighter);
        eventBus.dispatchFighterState(fighter, FighterState.SPAWNED);
    }



    /**
     * Each fighter gets a DIED state and is freed, with no kill event or reward, and the side
     * array is emptied afterwards.
     */
    private void killFighters(Array<LiveFighter> side) {
        for (LiveFighter dude : side) {
            killDude(dude);
        }

        side.clear();
    }

    /**
     * Pending boss deaths are dropped too, so none of them grant rewards later.
     */
    public void killRightFighters() {
        clearPendingEnemyDeaths();
        killFighters(right);
    }

    private void killDude(LiveFighter dude) {
        dispatchFighterDiedState(dude);
        freeDude(dude);
    }

    private void dispatchFighterDiedState(LiveFighter dude) {
        eventBus.dispatchFighterState(dude, FighterState.DIED);
    }

    private void freeDude(LiveFighter dude) {
        fighterFactory.freeFighter(dude);
    }

    /**
     * Bosses use the boss kill payload and others the regular one; without the tutorial the retry
     * shovel amount is 0. Once the grant completes, the tutorial records the retry shovels and the
     * bus receives the final payload for the drop.
     */
    private void giveRewardForKill(LiveFighter dude) {
        LFAfkManager afkManager = API.get(LiveFightSystem.class).getAfkManager();

        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        LostBossRetryShovelTutorial lostBossRetryShovelTutorial = tutorialFeatureManager.getTutorial(LostBossRetryShovelTutorial.class);

        RewardPayload rewardPayload = dude.isBoss() ? afkManager.getBossKillPayload() : afkManager.getRegularKillPayload();
        int retryShovelAmount = lostBossRetryShovelTutorial == null ? 0 : lostBossRetryShovelTutorial.getRetryShovelDropAmount(dude);
        final RewardPayload finalRewardPayload = appendLfBoostShovelDropIfNeeded(dude, rewardPayload, retryShovelAmount);

        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(finalRewardPayload, () -> {
            if (lostBossRetryShovelTutorial != null) {
                lostBossRetryShovelTutorial.recordRetryShovelDropGranted(retryShovelAmount);
            }

            eventBus.dispatchEnemyDrop(dude, finalRewardPayload);
        }, true);
    }

    /**
     * Bosses get the payload unchanged. Otherwise, retry shovels and rolled shovels are each added
     * as a separate LOOT_SHOVEL entry on a fresh copy; for example, a retry amount of 1 and a roll
     * of 2 add entries of 1 and 2, leaving the afk manager's payload unchanged.
     */
    private RewardPayload appendLfBoostShovelDropIfNeeded(LiveFighter dude, RewardPayload rewardPayload, int retryShovelAmount) {
        if (dude == null || dude.isBoss()) return rewardPayload;

        RewardPayload result = rewardPayload;
        if (retryShovelAmount > 0) {
            result = appendShovelDrop(result, retryShovelAmount);
        }

        // A roll of zero or less returns the payload with only the retry shovels, if any.
        int rolledShovels = LiveFightSystem.get().getLfShovelDropChanceBoostManager().rollShovelsForKill();
        if (rolledShovels <= 0) return result;

        return appendShovelDrop(result, rolledShovels);
    }

    /**
     * Works on a copy, then copies origin and origin type across, because copyRewardPayload copies
     * only the silent flag and the rewards.
     */
    private static RewardPayload appendShovelDrop(RewardPayload source, int amount) {
        RewardPayload payload = copyRewardPayload(source);
        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.LOOT_SHOVEL);
        currencyPayload.setCurrencyAmount(amount);
        payload.getRewards().add(currencyPayload);
        payload.setOrigin(source.getOrigin());
        payload.setOriginType(source.getOriginType());
        return payload;
    }

    /**
     * CurrencyPayload entries are duplicated with makeCopy; all other reward kinds are added to
     * the copy as the same objects.
     */
    private static RewardPayload copyRewardPayload(RewardPayload source) {
        RewardPayload copy = new RewardPayload();
        copy.setSilent(source.isSilent());
        for (ARewardPayload rewardPayload : source.getRewards()) {
            if (rewardPayload instanceof CurrencyPayload currencyPayload) {
                copy.getRewards().add(CurrencyPayload.makeCopy(currencyPayload));
            } else {
                copy.getRewards().add(rewardPayload);
            }
        }
        return copy;
    }

    /**
     * An empty side counts as dead, and non-targetable fighters are skipped, so a side holding
     * only untargetable fighters is also dead.
     */
    private boolean isSideDead(Array<LiveFighter> side) {
        if (side.isEmpty()) return true;
        for (LiveFighter dude : side) {
            if (!dude.isTargetable()) continue;
            if (dude.notDead()) return false;
        }
        return true;
    }

    /**
     * Dead left fighters are killed at once; dead right fighters are either queued as delayed boss
     * deaths or resolved now, and all of them are removed through the iterator during the loop.
     */
    private void cleanDedFighters() {

        Array.ArrayIterator<LiveFighter> leftIterator = left.iterator();
        while (leftIterator.hasNext()) {
            LiveFighter dude = leftIterator.next();
            if (dude.isDead()) {
                killDude(dude);
                leftIterator.remove();
            }
        }
        Array.ArrayIterator<LiveFighter> rightIterator = right.iterator();
        while (rightIterator.hasNext()) {
            LiveFighter dude = rightIterator.next();
            if (dude.isDead()) {
                // A delayed boss gets its DIED state now, but its kill event, reward and freeing
                // wait in the pending queue.
                if (shouldDelayBossKillResolution(dude)) {
                    dispatchFighterDiedState(dude);
                    queuePendingEnemyDeath(dude);
                } else {
                    resolveDeadEnemyKillNow(dude);
                }
                rightIterator.remove();
            }
        }
    }

    private void resolveDeadEnemyKillNow(LiveFighter dude) {
        LiveFightEnemyKilledEvent.fire(dude);
        giveRewardForKill(dude);
        killDude(dude);
    }

    /**
     * Only bosses with a death animation override are delayed; other bosses resolve at once like
     * regular enemies.
     */
    private static boolean shouldDelayBossKillResolution(LiveFighter dude) {
        return dude.isBoss() && dude.getDieAnimOverride() != null;
    }

    private void queuePendingEnemyDeath(LiveFighter dude) {
        PendingEnemyDeath pendingEnemyDeath = new PendingEnemyDeath();
        pendingEnemyDeath.fighter = dude;
        pendingEnemyDeath.remainingDelay = BOSS_DEATH_RESOLUTION_DELAY_SECONDS;
        pendingEnemyDeaths.add(pendingEnemyDeath);
    }

    /**
     * The list is walked backwards so removeIndex does not skip the next entry. No second DIED
     * state is sent because cleanDedFighters already dispatched it; after 4 seconds the kill event
     * fires, the reward is granted and the fighter is freed.
     */
    private void tickPendingEnemyDeaths(float delta) {
        for (int i = pendingEnemyDeaths.size - 1; i >= 0; i--) {
            PendingEnemyDeath pendingEnemyDeath = pendingEnemyDeaths.get(i);
            pendingEnemyDeath.remainingDelay -= delta;
            if (pendingEnemyDeath.remainingDelay > 0f) continue;
            if (pendingEnemyDeath.fighter != null) {
                LiveFightEnemyKilledEvent.fire(pendingEnemyDeath.fighter);
                giveRewardForKill(pendingEnemyDeath.fighter);
                freeDude(pendingEnemyDeath.fighter);
            }
            pendingEnemyDeaths.removeIndex(i);
        }
    }

    /**
     * Queued bosses are freed without a kill event or reward.
     */
    private void clearPendingEnemyDeaths() {
        for (PendingEnemyDeath pendingEnemyDeath : pendingEnemyDeaths) {
            if (pendingEnemyDeath.fighter == null) continue;
            freeDude(pendingEnemyDeath.fighter);
        }
        pendingEnemyDeaths.clear();
    }

    /**
     * Clearing petFighterMap matters because its fighters were just freed; the next
     * ensureLeftSpawns brings back the player, the drone and the pets.
     */
    public void killEveryone() {
        clearPendingEnemyDeaths();
        killFighters(left);
        killFighters(right);

        petFighterMap.clear();
    }

    public boolean isLeftDead() {
        return isSideDead(left);
    }

    public boolean isRightDead() {
        return isSideDead(right);
    }

    /**
     * True while any boss still waits in the pending queue for its kill to be resolved.
     */
    public boolean hasPendingBossDeathResolution() {
        return pendingEnemyDeaths.notEmpty();
    }

    /**
     * A boss already removed from right, paired with the seconds left before
     * tickPendingEnemyDeaths resolves its kill.
     */
    private static final class PendingEnemyDeath {

        private LiveFighter fighter;
        private float remainingDelay;
    }
}
