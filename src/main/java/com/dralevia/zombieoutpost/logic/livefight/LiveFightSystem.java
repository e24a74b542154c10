/*
 * Runs the live zombie fight and exposes static helpers for reading and changing fight progress.
 * The constructor registers the instance for engine events and builds the state machine, the speed
 * and boost managers, the world, the AFK and quest managers and two wave simulators. When the game
 * UI is ready, it loads the scene and attaches the view, audio and walkie-talkie listeners to the
 * state machine. It then resets wave progress, clamps the saved indices and starts a wave, a
 * location change or a download. Each tick advances the simulators and the speed manager, and
 * unless paused drives the state machine and world with a speed-scaled delta. The static helpers
 * read location, level, encounter and wave from save data, convert them to and from a flat global
 * encounter index, evaluate reward formulas, and fire a change event whenever a progress value is
 * set.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.GameUIReadyEvent;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.RescueEnemyInfo;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFLootingSpeedManager;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFightSpeedBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFShovelRewardBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightEncounterData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightLevelData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightLocationData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.ILiveFightStateListener;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLoopSwitchedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestManager;
import com.dralevia.zombieoutpost.logic.livefight.sim.LFBackgroundWaveSimulator;
import com.dralevia.zombieoutpost.logic.livefight.sim.LFFutureEncounterWaveSimulator;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.logic.livefight.view.LiveFightUiLayer;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.LostBossRetryShovelTutorial;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.RealTimeFightTutorial;
import com.dralevia.zombieoutpost.logic.worlds.LiveFightWorld;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.fight.FightLocationModel;
import com.dralevia.zombieoutpost.resources.fight.FightResources;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightSystem implements EventListener, Disposable {

    public static final int ENCOUNTERS_PER_LEVEL = 10;
    public static final int LEVELS_PER_LOCATION = 10;
    /**
     * 10 levels of 10 encounters give 100 encounter slots per location; the global index
     * conversions below depend on these fixed sizes, not on the level or encounter counts in the
     * config.
     */
    public static final int ENCOUNTERS_PER_LOCATION = ENCOUNTERS_PER_LEVEL * LEVELS_PER_LOCATION;
    private static final Logger log = LoggerFactory.getLogger(LiveFightSystem.class);
    /**
     * Shared by every call to currentLocationDataInjected, which overwrites its identifier before
     * each check, so it holds no state between calls.
     */
    private static final FightLocationModel tempLocationModel = new FightLocationModel();

    /**
     * Assigned only in onGameUIReadyEvent and null before then.
     */
    private LiveFightAudioController audio;

    public LiveFightWorld getWorld() {
        return world;
    }

    public LiveFightStateMachine getStateMachine() {
        return stateMachine;
    }

    public LFAfkManager getAfkManager() {
        return afkManager;
    }

    public LFQuestManager getQuestManager() {
        return questManager;
    }

    public LFBackgroundWaveSimulator getBackgroundWaveSimulator() {
        return backgroundWaveSimulator;
    }

    public LFSpeedManager getSpeedManager() {
        return speedManager;
    }

    public LFFLootingSpeedManager getLootingSpeedBoostManager() {
        return lootingSpeedBoostManager;
    }

    public LFFightSpeedBoostManager getFightSpeedBoostManager() {
        return fightSpeedBoostManager;
    }

    public LFShovelDropChanceBoostManager getLfShovelDropChanceBoostManager() {
        return lfShovelDropChanceBoostManager;
    }

    public LFShovelRewardBoostManager getShovelRewardBoostManager() {
        return shovelRewardBoostManager;
    }

    public LiveFightViewController getView() {
        return view;
    }

    /**
     * Null until onGameUIReadyEvent runs, so getView and isPlayerLookingAtFight cannot be used
     * before the game UI is ready.
     */
    private LiveFightViewController view;

    /**
     * Read in onTick; it is also set to true automatically when a fight update throws.
     */
    private boolean paused = false;

    private final LiveFightStateMachine stateMachine;
    private final LFSpeedManager speedManager;
    private final LFFightSpeedBoostManager fightSpeedBoostManager;
    private final LFFLootingSpeedManager lootingSpeedBoostManager;
    private final LFShovelDropChanceBoostManager lfShovelDropChanceBoostManager;
    private final LFShovelRewardBoostManager shovelRewardBoostManager;
    private final LiveFightWorld world;
    private final LFAfkManager afkManager;
    private final LFQuestManager questManager;
    private final LFBackgroundWaveSimulator backgroundWaveSimulator;
    private final LFFutureEncounterWaveSimulator futureEncounterWaveSimulator;

    /**
     * speedManager is built before fightSpeedBoostManager because the boost manager receives it in
     * its constructor.
     */
    public LiveFightSystem () {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
        stateMachine = new LiveFightStateMachine();
        speedManager = new LFSpeedManager();
        fightSpeedBoostManager = new LFFightSpeedBoostManager(speedManager);
        lootingSpeedBoostManager = new LFFLootingSpeedManager();
        lfShovelDropChanceBoostManager = new LFShovelDropChanceBoostManager();
        shovelRewardBoostManager = new LFShovelRewardBoostManager();
        world = new LiveFightWorld();
        afkManager = new LFAfkManager();
        questManager = new LFQuestManager();
        backgroundWaveSimulator = new LFBackgroundWaveSimulator();
        futureEncounterWaveSimulator = new LFFutureEncounterWaveSimulator();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Paused indicates if the fight update should be stopped.
     *
     * @param paused paused state
     */
    public void setPaused(boolean paused) {
        // Only the state machine and world updates in onTick stop; the simulators and the speed
        // manager keep ticking while paused.
        this.paused = paused;
    }

    /**
     * Resolves the metadata for the saved location index and downloads it by name; if that
     * location is already injected, the delegate only logs a warning.
     */
    public static void downloadCurrentLocationData() {
        int location = getSave().getLocation();
        LiveFightGameData.FightLocationMetaData currentLocation = GameData.get().getLiveFightGameData().getLocationMeta(location);
        downloadAndInjectLocationData(currentLocation.getName());
    }

    /**
     * Uses the shared temporary model to ask FightResources whether the saved location's data is
     * injected, without starting a download.
     */
    public static boolean currentLocationDataInjected() {
        int location = getSave().getLocation();
        LiveFightGameData.FightLocationMetaData locationMeta = GameData.get().getLiveFightGameData().getLocationMeta(location);

        FightLocationModel tempModel = tempLocationModel;
        tempModel.setLocationIdentifier(locationMeta.getName());

        return API.<FightResources>get(FightResources.class).locationIsInjected(tempModel);
    }

    /**
     * Dereferences the view, so it fails until onGameUIReadyEvent has created it.
     */
    public static boolean isPlayerLookingAtFight() {
        return LiveFightSystem.get().getView().getUiLayer().isOpen();
    }

    /**
     * Checks the coordinates from the innermost outward and returns false at the first one that is
     * not at its last index. With 5 waves, 10 encounters, 10 levels and 3 locations, only wave 4,
     * encounter 9, level 9, location 2 returns true.
     */
    public static boolean isInVeryLastWave() {
        LiveFightSaveData saveData = LiveFightSystem.getSave();
        LFightEncounterData encounter = LiveFightSystem.getCurrentEncounterData();

        if(saveData.getWave() != encounter.getWaveCount() - 1)
            return false;

        LFightLevelData currentLevelData = LiveFightSystem.getCurrentLevelData();

        if(saveData.getEncounter() != currentLevelData.getEncountersCount() - 1)
            return false;

        LFightLocationData currentLocationData = LiveFightSystem.getCurrentLocationData();

        if(saveData.getLevel() != currentLocationData.getLevelCount() - 1)
            return false;

        LiveFightGameData fightGameData = LiveFightSystem.getConfig();

        return saveData.getLocation() == fightGameData.getLocationsAmount() - 1;
    }

    public static FightState getCurrentState() {
        return get().getStateMachine().getState();
    }

    public static int getGlobalEncounterIndex() {
        LiveFightSaveData save = getSave();
        return toGlobalEncounterIndex(save.getLocation(), save.getLevel(), save.getEncounter());
    }

    /**
     * Negative parts are clamped to 0. Location 2, level 3, encounter 4 gives 2*100 + 3*10 + 4 =
     * 234. Level or encounter values above 9 are not clamped, so level 10 of location 0 maps to
     * the same index as level 0 of location 1.
     */
    public static int toGlobalEncounterIndex(int location, int level, int encounter) {
        return
                Math.max(0, location) * ENCOUNTERS_PER_LOCATION +
                        Math.max(0, level) * ENCOUNTERS_PER_LEVEL +
                        Math.max(0, encounter);
    }

    /**
     * Reverses toGlobalEncounterIndex by division and remainder. 234 gives location 234/100 = 2,
     * then 34 gives level 3 and encounter 4. A negative index becomes 0, which is address 0-0-0.
     */
    public static EncounterAddress toEncounterAddress(int encounterIndex) {
        encounterIndex = Math.max(0, encounterIndex);
        int location = encounterIndex / ENCOUNTERS_PER_LOCATION;
        encounterIndex %= ENCOUNTERS_PER_LOCATION;
        int level = encounterIndex / ENCOUNTERS_PER_LEVEL;
        encounterIndex %= ENCOUNTERS_PER_LEVEL;
        int encounter = encounterIndex;
        return new EncounterAddress(location, level, encounter);
    }

    /**
     * Runs at low priority on the UI-ready event. The view and audio controllers therefore exist
     * only after this point, and every fight session starts from this setup.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onGameUIReadyEvent(GameUIReadyEvent event) {
        world.loadScene();
        LFightLocationData locationData = LiveFightSystem.getCurrentLocationData();
        world.loadSceneBackground(locationData.getName());

        view = new LiveFightViewController(world, new LiveFightUiLayer(world));
        stateMachine.addListener(view);

        audio = new LiveFightAudioController();
        stateMachine.addListener(audio);

        WalkieTalkieSystem walkieTalkieSystem = API.<WalkieTalkieSystem>get(WalkieTalkieSystem.class);
        stateMachine.addListener(walkieTalkieSystem);

        // Each session starts at wave 0 with looping off, and -1 marks that no wave has been seen
        // in the current encounter yet.
        getSave().setWave(0);
        getSave().setLooping(false);
        getSave().setMaxWaveSeenInCurrentEncounter(-1);

        // Clamping happens before the location-data checks below, so an out-of-range saved
        // location is pulled back to the last configured one before its data is looked up.
        validateSaveData();

        // After the real-time fight tutorial, a missing location goes through the state machine's
        // location change and a present one starts a wave at once. Before the tutorial, the data
        // is only downloaded and no wave is started here.
        boolean completedTutorial = API.<TutorialFeatureManager>get(TutorialFeatureManager.class).getTutorial(RealTimeFightTutorial.class).isCompleted();
        if(completedTutorial) {
            if(!currentLocationDataInjected()) {
                stateMachine.triggerLocationChange();
            } else {
                stateMachine.startWave();
            }
        } else {
            if(!currentLocationDataInjected()) {
                downloadCurrentLocationData();
            }
        }
    }

    /**
     * Clamps only values above the last valid index; negative values are left alone. With 5
     * locations a saved location of 7 becomes 4, and with 0 locations Math.max keeps it at 0.
     */
    private void validateSaveData() {
        LiveFightSaveData liveFightSaveData = getSave();
        LiveFightGameData fightGameData = GameData.get().getLiveFightGameData();

        if(liveFightSaveData.getLocation() > fightGameData.getLocationsAmount() - 1) {
            liveFightSaveData.setLocation(Math.max(0, fightGameData.getLocationsAmount() - 1));
            log.info("Location was out of bounds, fixing it to: {}.", liveFightSaveData.getLocation());
        }

        if(liveFightSaveData.getLevel() > LiveFightSystem.LEVELS_PER_LOCATION - 1) {
            liveFightSaveData.setLevel(Math.max(0, LiveFightSystem.LEVELS_PER_LOCATION - 1));
            log.info("Level was out of bounds, fixing it to: {}.", liveFightSaveData.getLevel());
        }

        if(liveFightSaveData.getEncounter() > LiveFightSystem.ENCOUNTERS_PER_LEVEL - 1) {
            liveFightSaveData.setEncounter(Math.max(0, LiveFightSystem.ENCOUNTERS_PER_LEVEL - 1));
            log.info("Encounter was out of bounds, fixing it to: {}.", liveFightSaveData.getEncounter());
        }
    }

    public void addStateListener(ILiveFightStateListener listener) {
        stateMachine.addListener(listener);
    }

    public void setIdle() {
        stateMachine.setIdle();
    }

    public void continueFromIdle() {
        stateMachine.continueFromIdle();
    }

    /**
     * Resets the save and clears the looting, fight-speed and shovel-drop boosts plus speed boosts
     * and multiplier, then fires a wave-changed event so listeners re-read the cleared progress.
     */
    public void wipeAllData() {
        getSave().reset();
        getLootingSpeedBoostManager().clear();
        getFightSpeedBoostManager().clear();
        getLfShovelDropChanceBoostManager().clear();
        getSpeedManager().clearBoosts();
        getSpeedManager().resetSpeed();
        API.<EventModule>get(EventModule.class).quickFire(LiveFightWaveChangedEvent.class);
    }

    @EventHandler
    public void onTick(GameTickEvent event) {

        // The simulators and speed manager get the raw frame delta and run before the paused
        // check, so they advance even while the fight is paused.
        backgroundWaveSimulator.tick(event.delta);
        futureEncounterWaveSimulator.tick(event.delta);


        speedManager.tick(event.delta);

        // Debug-only speed controls while the fight is on screen. Left and right are ignored while
        // a text field has keyboard focus; down resets the speed regardless.
        if(EngineGlobal.isDebugMode() && isPlayerLookingAtFight()) {
            if(Gdx.input.isKeyJustPressed(Input.Keys.LEFT) && !GameUI.get().isKeyboardFocused()) {
                speedManager.shiftDebugSpeedMultiplier(-1);
            }

            if(Gdx.input.isKeyJustPressed(Input.Keys.RIGHT) && !GameUI.get().isKeyboardFocused()) {
                speedManager.shiftDebugSpeedMultiplier(1);
            }

            if(Gdx.input.isKeyJustPressed(Input.Keys.DOWN)) {
                getSpeedManager().resetSpeed();
            }
        }

        if(paused) return;
        try {
            // The fight runs scaled by the current speed multiplier, so a 0.016 s frame at
            // multiplier 2 advances the state machine and world by 0.032 s.
            float delta = event.delta * speedManager.getSpeedMul();
            stateMachine.update(delta);

            world.update(delta);
        } catch (Exception e) {
            // Pausing first makes later ticks skip the failing update. The error is then reported
            // as non-fatal and rethrown as a GdxRuntimeException carrying the original message.
            paused = true;
            API.<PlatformUtils>get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
            throw new GdxRuntimeException("Live fight sim uncaught exception: " + e.getMessage());
        }

    }

    /**
     * Looks up the skin in the character map first, then in the rescue enemy visual data, and
     * returns null if neither has it.
     */
    public static CharSequence getEnemyTitleFromSkin(String skin) {
        CharacterData characterData = GameData.get().getCharacterMap().get(skin);
        if(characterData != null) {
            return characterData.getTitle();
        }

        RescueEnemyInfo enemyVisualData = GameData.get().getRescueGameData().getEnemyVisualData(skin);
        if(enemyVisualData != null) {
            return enemyVisualData.getTitle();
        }

        return null;
    }

    public static LiveFightSaveData getSave() {
        return API.<SaveData>get(SaveData.class).get().getLiveFightSaveData();
    }

    public static LiveFightSystem get() {
        return API.<LiveFightSystem>get(LiveFightSystem.class);
    }

    public static boolean isLooping() {
        return getSave().isLooping();
    }

    /**
     * Returns -1 when the current encounter has no waves.
     */
    public static int getLastWaveIndex() {
        return getCurrentEncounterData().getWaves().size - 1;
    }

    public static int getCurrentWaveIndex() {
        return getSave().getWave();
    }

    public static LiveFightGameData getConfig() {
        return GameData.get().getLiveFightGameData();
    }

    /**
     * The save is updated before the event fires, so listeners of LiveFightLoopSwitchedEvent read
     * the new value.
     */
    public static void setLooping(boolean b) {
        getSave().setLooping(b);
        API.<EventModule>get(EventModule.class).quickFire(LiveFightLoopSwitchedEvent.class);
    }

    //COORDINATE HELPERS ---------------------------------------------------------

    public static LFightLocationData getCurrentLocationData() {
        return GameData.get().getCurrentFightLocationData();
    }

    public static LiveFightGameData.FightLocationMetaData getCurrentLocationMeta() {
        int location = getSave().getLocation();
        return GameData.get().getLiveFightGameData().getLocationMeta(location);
    }

    /**
     * Each current-data getter resolves one level deeper from the saved indices: location, then
     * level, then encounter, then wave.
     */
    public static LFightLevelData getCurrentLevelData() {
        return getCurrentLocationData().getLevel(getSave().getLevel());
    }

    public static LFightEncounterData getCurrentEncounterData() {
        return getCurrentLevelData().getEncounter(getSave().getEncounter());
    }

    public static LFightWaveData getCurrentWaveData() {
        return getCurrentEncounterData().getWave(getCurrentWaveIndex());
    }

    //BUDGET HELPERS --------------------------------------------------------------

    public static float getTotalEncounterBc() {
        return getConfig().getBcPerEncounterFormula()
                .setVariable("globalStage", getGlobalEncounterIndex() + 1)
                .evaluateToFloat();
    }

    /**
     * Feeds the per-encounter budget plus one into the AFK formula, so this value changes with
     * global progress.
     */
    public static int getBcAfkRollsPerHour() {
        return getConfig().getBcAfkFormula()
                .setVariable("bc_per_encounter", getTotalEncounterBc() + 1)
                .evaluateToInt();
    }

    /**
     * Also depends on the current wave's enemy count, so the result changes from wave to wave
     * within an encounter.
     */
    public static int getEnemyKillBc() {
        return getConfig().getBcRegularKillFormula()
                .setVariable("bc_per_encounter", getTotalEncounterBc() + 1)
                .setVariable("wave_zombies", getCurrentWaveData().getEnemiesAmount())
                .evaluateToInt();
    }

    public static int getBossKillBc() {
        return getConfig().getBcBossKillFormula()
                .setVariable("bc_per_encounter", getTotalEncounterBc() + 1)
                .evaluateToInt();
    }

    /**
     * Returns no coins until TradeLevelManager reports that the current level has been entered
     * before; after that the value comes from the one-based global stage.
     */
    public static int getCoinsPerZombie () {
        if (!TradeLevelManager.hasEnteredCurrentLevelBefore()) {
            return 0;
        }

        return getConfig().getCoinsPerZombieFormula()
                .setVariable("globalStage", getGlobalEncounterIndex() + 1)
                .evaluateToInt();
    }

    /**
     * Uses the same zero-coin rule as getCoinsPerZombie, with the boss formula instead.
     */
    public static int getCoinsPerBoss () {
        if (!TradeLevelManager.hasEnteredCurrentLevelBefore()) {
            return 0;
        }

        return getConfig().getCoinsPerBossFormula()
                .setVariable("globalStage", getGlobalEncounterIndex() + 1)
                .evaluateToInt();
    }

    /**
     * Unlike the per-kill coin helpers, this has no trade-level check.
     */
    public static int getCoinsPerHour () {
        return getConfig().getCoinsPerHourFormula()
                .setVariable("globalStage", getGlobalEncounterIndex() + 1)
                .evaluateToInt();
    }

    public static void downloadAndInjectLocationData(String locationName) {
        // A fresh model is made on each call because the download callbacks keep using it after
        // this method returns.
        FightLocationModel locModel = new FightLocationModel();
        locModel.setLocationIdentifier(locationName);
        FightResources fightResources = API.<FightResources>get(FightResources.class);
        if(fightResources.locationIsInjected(locModel)) {
            log.warn("Fight location {} already downloaded, skipping", locationName);
            return;
        }

        // Every callback except the progress log moves its work onto the render thread with
        // postRunnable, since downloads report from another thread.
        fightResources.startDownloadingLocationData(locModel, new DownloadCallback() {
            @Override
            public void downloadMessageCallback(int downloadedBytes, int totalBytes) {
                // Converts bytes to megabytes; 5242880 bytes is logged as 5.0.
                log.info("Downloading next Fight location data: {}MB / {}MB", downloadedBytes / 1024f / 1024f, totalBytes / 1024f / 1024f);
            }

            @Override
            public void onComplete() {
                Gdx.app.postRunnable(() -> {
                    // All injected locations are disposed before the new one is injected, and the
                    // background is then reloaded from the saved location.
                    fightResources.disposeAllLocations();
                    fightResources.injectAllResources(locModel);
                    loadWorldAssets();
                });
            }

            @Override
            public void failed(String errorMessage) {
                Gdx.app.postRunnable(() -> {
                    log.error("Failed: {}.  Make sure you have internet connection", errorMessage);
                });
            }

            @Override
            public void retrying(int remainingTries) {
                Gdx.app.postRunnable(() -> {
                    log.error("Retrying: {}.  Make sure you have internet connection", remainingTries);
                });
            }
        }, true);
    }

    /**
     * Takes the location from the save, not from the name that was downloaded, and needs the
     * LiveFightSystem instance to be registered with the API.
     */
    private static void loadWorldAssets() {
        LFightLocationData locationData = LiveFightSystem.getCurrentLocationData();
        String locationId = locationData.getName();
        LiveFightSystem liveFightSystem = LiveFightSystem.get();
        liveFightSystem.world.loadSceneBackground(locationId);
    }

    /**
     * Treats any wave at or past the last index as the boss fight; with 5 waves, that is wave 4.
     */
    public static boolean isInBossFight() {
        return getCurrentWaveIndex() >= getLastWaveIndex();
    }

    /**
     * Each progress setter writes the save before firing its event, so handlers see the new value.
     */
    public static void setWave(int waveIndex) {
        getSave().setWave(waveIndex);
        API.<EventModule>get(EventModule.class).quickFire(LiveFightWaveChangedEvent.class);
    }

    public static void setEncounter(int encounter) {
        getSave().setEncounter(encounter);
        API.<EventModule>get(EventModule.class).quickFire(LiveFightEncounterChangedEvent.class);
    }

    public static void setLevel(int level) {
        getSave().setLevel(level);
        API.<EventModule>get(EventModule.class).quickFire(LiveFightLevelChangedEvent.class);
    }

    public static void setLocation(int location) {
        getSave().setLocation(location);
        API.<EventModule>get(EventModule.class).quickFire(LiveFightLocationChangedEvent.class);
    }

    /**
     * True only for the wave just before the boss; with 5 waves, that is wave 3.
     */
    public static boolean isInPreBossFight() {
        return getCurrentWaveIndex() == getLastWaveIndex() - 1;
    }

    /**
     * The shooter level picks a matrix row. Column 0 is a flat factor and column 1 is scaled by
     * hpPer, and the sum is multiplied by base damage and the budget multiplier, then rounded.
     * Base 10, row {2, 4}, hpPer 0.5 and mul 1.5 give 10*(2+2)*1.5 = 60. A shooter level outside
     * the matrix rows throws.
     */
    public static float getDamageBudget(float baseDamage, int shooterLevelInCurrentWave, float hpPer) {
        LiveFightGameData fightGameData = LiveFightSystem.getConfig();
        int[][] fightBudgetMatrix = fightGameData.getBudgetMatrix();
        float mul = fightGameData.getBudgetMul();
        return MathUtils.round(baseDamage * (fightBudgetMatrix[shooterLevelInCurrentWave][0] + (hpPer * fightBudgetMatrix[shooterLevelInCurrentWave][1])) * mul);
    }

    @Override
    public void dispose() {
        // Only the world is cleared; the managers and state machine listeners are left as they
        // are.
        world.clearAll();
    }

    /**
     * The retry-shovel tutorial is told first if registered. setWave then fires a wave-changed
     * event before the state machine is told that the boss wave started.
     */
    public static void goToBossWave() {
        LostBossRetryShovelTutorial tutorial = API.<TutorialFeatureManager>get(TutorialFeatureManager.class).getTutorial(LostBossRetryShovelTutorial.class);
        if(tutorial != null) {
            tutorial.onBossChallengeStarted();
        }
        setWave(getLastWaveIndex());
        get().getStateMachine().onBossWaveStarted();
    }

    /**
     * The two one-argument unlock-text builders differ only in the localization key passed to the
     * shared formatter.
     */
    public static String buildEncounterUnlockText(int encounterIndex) {
        return buildEncounterUnlockText(encounterIndex, I18NKeys.UNLOCKS_ON_ENCOUNTER);
    }

    public static String buildEncounterUnlockRequirementText(int encounterIndex) {
        return buildEncounterUnlockText(encounterIndex, I18NKeys.UNLOCKS_ON_ENCOUNTER_REQUIREMENT);
    }

    public static String getCurrentProgressId() {
        SaveData saveData = API.<SaveData>get(SaveData.class);
        LiveFightSaveData liveFightSaveData = saveData.get().getLiveFightSaveData();
        return getFormattedProgressId(liveFightSaveData.getLocation(), liveFightSaveData.getLevel(), liveFightSaveData.getEncounter());
    }

    /**
     * Joins the location name from the location array with the one-based indices using
     * underscores, so indices 2, 3, 4 give the name followed by _3_4_5.
     */
    public static String getFormattedProgressId(int locationIndex, int levelIndex, int encounterIndex) {
        return MiscUtils.append(GameData.get().getLocationArray().get(locationIndex).getName(), "_", locationIndex + 1, "_", levelIndex + 1, "_", encounterIndex + 1).toString();
    }

    /**
     * Builds the translated location title followed by the one-based location in parentheses and
     * level-encounter, so indices 2, 3, 4 end in " (3) 4-5".
     */
    public static String getEncounterProgressTitle(int locationIndex, int levelIndex, int encounterIndex) {
        return API.<Localization>get(Localization.class).getTranslatedKey(getConfig().getLocationMeta(locationIndex).getTitle()) + " (" + (locationIndex + 1) + ") " + (levelIndex + 1) + "-" + (encounterIndex + 1);
    }

    public static String buildEncounterUnlockRequirementText(int locationIndex, int levelIndex, int encounterIndex) {
        return buildEncounterUnlockRequirementText(toGlobalEncounterIndex(locationIndex, levelIndex, encounterIndex));
    }

    /**
     * Decodes the global index into an address, translates that location's title and passes it to
     * the key's format with the one-based level and encounter numbers.
     */
    private static String buildEncounterUnlockText(int encounterIndex, I18NKeys key) {
        EncounterAddress encounterAddress = toEncounterAddress(encounterIndex);

        Localization localization = API.<Localization>get(Localization.class);

        CharSequence locationName = getConfig().getLocationMeta(encounterAddress.getLocationIndex()).getTitle();
        CharSequence translatedKey = localization.getTranslatedKey(locationName);

        return localization.format(key.getKey(), translatedKey, encounterAddress.getLevelIndex() + 1, encounterAddress.getEncounterIndex() + 1).toString();
    }

    /**
     * Counts 10 meters per completed wave, so 7 waves give 70.
     */
    public static int getMetersPassedByWavesCompleted(int waveAmount) {
        return waveAmount * 10;
    }


    /**
     * Immutable result of toEncounterAddress; its constructor is private, so addresses come only
     * from that conversion.
     */
    public static final class EncounterAddress {
        private final int locationIndex;
        private final int levelIndex;
        private final int encounterIndex;

        public int getLocationIndex() {
            return locationIndex;
        }

        public int getLevelIndex() {
            return levelIndex;
        }

        public int getEncounterIndex() {
            return encounterIndex;
        }

        private EncounterAddress(int locationIndex, int levelIndex, int encounterIndex) {
            this.locationIndex = locationIndex;
            this.levelIndex = levelIndex;
            this.encounterIndex = encounterIndex;
        }
    }
}
