/*
 * Records a play session in the trade screen as a JSON Lines file: one "meta" record, then one
 * "step" record per confirmed player action. The static start method checks its inputs, switches
 * the save data to the chosen location and level, and travels there. Only inside the travel
 * callback does it truncate the file, write the meta record and register for events. Each
 * action-request event captures an observation and an action mask at request time and queues them.
 * A later confirmation event commits the oldest queued capture of that kind. Captures older than
 * sixty seconds of session time are pruned before they can be committed.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.MainGameQuestSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.TipCollectedEvent;
import com.dralevia.zombieoutpost.events.TradeActionRequestedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.TipData;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.resources.main.LocationModel;
import com.dralevia.zombieoutpost.resources.main.LocationResources;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds at most one running session in the static activeSession field. An instance receives events
 * only between startInternal and stopInternal.
 */
public final class TradeLogSession implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(TradeLogSession.class);

    /**
     * Written into the meta record as "schema" and "schema_version" so that a reader can tell the
     * record layout apart.
     */
    private static final String SCHEMA = "idle-bc-log";
    private static final int SCHEMA_VERSION = 1;

    /**
     * Measured against elapsed session time, not wall-clock time. A queued capture that was taken
     * more than this long before the current elapsed time is dropped at the next prune.
     */
    private static final long PENDING_ACTION_MAX_AGE_MS = 60_000L;

    /**
     * Action ids form one flat range. With stationCountMax of 10: 0 collects tips, 1 buys a perk,
     * 2..11 unlock stations 0..9 and 12..21 upgrade stations 0..9, which gives 22 ids in all.
     */
    private static final int ACTION_COLLECT_TIPS = 0;
    private static final int ACTION_BUY_NEXT_PERK = 1;
    private static final int ACTION_UNLOCK_OFFSET = 2;

    /**
     * Used only when no level file yields a positive slot count.
     */
    private static final int FALLBACK_STATION_COUNT_MAX = 10;
    /**
     * Static, so one computed value is reused by every later session in the process. The value -1
     * means not yet computed.
     */
    private static int stationCountMaxCache = -1;

    /**
     * Assigned only inside the travel callback, so it stays null while a travel started by start()
     * is still pending.
     */
    private static TradeLogSession activeSession;

    private final FileHandle logFileHandle;
    private final String locationName;
    private final int levelIndexOneBased;
    private final int stationCountMax;
    private final long sessionStartMillis;
    private final String sessionId;

    /**
     * Scratch numbers reused for every capture. Their values are read out into fresh
     * mantissa/exponent maps, so later reuse does not change maps that are already captured. They
     * are freed in stopInternal.
     */
    private final BigNumber tmpTipsValue = BigNumber.pool(0);
    private final BigNumber tmpIncomeRate = BigNumber.pool(0);
    private final BigNumber tmpPerkCost = BigNumber.pool(0);

    private final BigNumber tmpSlotUnlockCost = BigNumber.pool(0);
    private final BigNumber tmpSlotUpgradeCost = BigNumber.pool(0);
    private final BigNumber tmpSlotItemValue = BigNumber.pool(0);

    /**
     * Gates capturePendingStep. Set only after the meta record is written and the listener is
     * registered.
     */
    private boolean active;
    /**
     * Written as "i" in each step record and advanced only after the line is appended.
     */
    private int stepIndex;
    /**
     * Holds the t_ms of the last committed step. The value -1 means no step is committed yet,
     * which makes the first step's dt_prev_ms null.
     */
    private long previousStepMillis = -1;

    /**
     * FIFO queues: requests are appended and confirmations remove index 0, so the earliest request
     * pairs with the first confirmation.
     */
    private final Array<PendingStep> pendingTipActions = new Array<>();
    private final Array<PendingStep> pendingPerkActions = new Array<>();
    /**
     * Per-slot FIFO queues keyed by slot id. A key is removed once its list becomes empty.
     */
    private final ObjectMap<String, Array<PendingStep>> pendingUnlockActionsBySlot = new ObjectMap<>();
    private final ObjectMap<String, Array<PendingStep>> pendingUpgradeActionsBySlot = new ObjectMap<>();

    /**
     * Fixes the session start time from the platform clock. Every t_ms and every pruning cutoff is
     * measured from this time.
     */
    private TradeLogSession(FileHandle logFileHandle, String locationName, int levelIndexOneBased, int stationCountMax) {
        this.logFileHandle = logFileHandle;
        this.locationName = locationName;
        this.levelIndexOneBased = levelIndexOneBased;
        this.stationCountMax = stationCountMax;
        this.sessionStartMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        this.sessionId = UUID.randomUUID().toString();
    }

    /**
     * Every check that can throw, including the log path and level lookups, runs before
     * stopActiveSession. A rejected request therefore leaves any running session untouched. A
     * level index of 3 selects the third level of the location.
     */
    public static void start(String location, Integer levelIndex, String logPath) {
        String normalizedLocation = location == null ? "" : location.trim();
        if (normalizedLocation.isEmpty()) {
            throw new IllegalArgumentException("Location name is required.");
        }
        if (levelIndex == null) {
            throw new IllegalArgumentException("Level index is required and must be 1-based.");
        }
        int levelIndexOneBased = levelIndex;
        if (levelIndexOneBased < 1) {
            throw new IllegalArgumentException("Level index must start from 1.");
        }

        // Resolved before any state changes, so a bad path or an unknown location aborts with the
        // save data unmodified.
        FileHandle logFileHandle = resolveLogFileHandle(logPath);
        LevelSelection levelSelection = resolveLevelSelection(normalizedLocation, levelIndexOneBased);

        // The old session is stopped before the save data is rewritten, so its listener records no
        // events caused by the level switch.
        stopActiveSession();
        ensureSaveDataLocked();
        applyLevelSelection(levelSelection);

        // Cached after the first call, so only the first session pays for scanning every level
        // file.
        int stationCountMax = resolveStationCountMax();
        TradeLogSession newSession = new TradeLogSession(logFileHandle, levelSelection.getLocationData().getName(), levelSelection.getLevelIndexOneBased(), stationCountMax);
        // The new session is started and published only after travel completes. The save data is
        // locked again inside the callback before the log file is truncated.
        GameLogic.travelToCurrentTrade(true, () -> {
            ensureSaveDataLocked();
            newSession.startInternal();
            activeSession = newSession;
            log.info("trade-log started for location={} level={} path={}",
                    levelSelection.getLocationData().getName(), levelSelection.getLevelIndexOneBased(), logFileHandle.path());
        });
    }

    /**
     * Truncates the file first, so the meta record is always the first line. If writing fails,
     * appendLine throws before the listener is registered and before active is set.
     */
    private void startInternal() {
        ensureSaveDataLocked();
        logFileHandle.writeString("", false);
        appendLine(buildMetaRecord());
        API.get(EventModule.class).registerEventListener(this);
        active = true;
    }

    /**
     * Does nothing when no session has been published yet.
     */
    private static void stopActiveSession() {
        if (activeSession == null) {
            return;
        }
        activeSession.stopInternal();
        activeSession = null;
    }

    /**
     * Unregisters only when active, so calling it on a session that never started is harmless. It
     * always clears the queues and frees the scratch numbers, so the instance cannot capture again
     * afterwards.
     */
    private void stopInternal() {
        if (active) {
            API.get(EventModule.class).removeEventListener(this);
            active = false;
        }

        pendingTipActions.clear();
        pendingPerkActions.clear();
        pendingUnlockActionsBySlot.clear();
        pendingUpgradeActionsBySlot.clear();

        tmpTipsValue.free();
        tmpIncomeRate.free();
        tmpPerkCost.free();
        tmpSlotUnlockCost.free();
        tmpSlotUpgradeCost.free();
        tmpSlotItemValue.free();
    }

    /**
     * Points the player data at the chosen location, its zero-based level and its global level. It
     * then resets the level, clears the current main quest and its progress, and sets the save
     * context to the main-game level data.
     */
    private static void applyLevelSelection(LevelSelection levelSelection) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        playerData.location = levelSelection.getLocationData().getName();
        playerData.level = levelSelection.getLevelIndexZeroBased();
        playerData.globalLevel = levelSelection.getGlobalLevelIndex();

        playerData.resetLevel();

        MainGameQuestSaveData mainGameQuestSaveData = playerData.getMainGameQuestSaveData();
        mainGameQuestSaveData.setCurrentQuestName(null);
        mainGameQuestSaveData.setProgress(0);

        saveData.setContext(playerData.getMainGameLevelData());
    }

    /**
     * With 5 levels, an index of 3 maps to zero-based 2. An index of 6 throws with the message
     * "Available levels: 1..5". The global index comes from the chosen level's metadata.
     */
    private static LevelSelection resolveLevelSelection(String locationName, int levelIndexOneBased) {
        GameData gameData = GameData.get();
        LocationData locationData = findLocationData(locationName, gameData);
        if (locationData == null) {
            throw new IllegalArgumentException("Unknown location: " + locationName);
        }

        int levelCount = locationData.getLevelMetaData().size;
        if (levelIndexOneBased > levelCount) {
            throw new IllegalArgumentException("Level index " + levelIndexOneBased + " is out of range for location " + locationData.getName() + ". Available levels: 1.." + levelCount);
        }

        int levelIndexZeroBased = levelIndexOneBased - 1;
        LevelMetaData levelMetaData = locationData.getLevelMetaData().get(levelIndexZeroBased);
        int globalLevelIndex = gameData.getGlobalLevelFromLevelMetaDatum(levelMetaData);
        return new LevelSelection(locationData, levelIndexZeroBased, levelIndexOneBased, globalLevelIndex);
    }

    /**
     * Tries an exact key lookup first, then a case-insensitive scan that returns the first match
     * in array order. It returns null when neither finds the location.
     */
    private static LocationData findLocationData(String locationName, GameData gameData) {
        LocationData locationData = gameData.getLocationMap().get(locationName);
        if (locationData != null) {
            return locationData;
        }

        for (LocationData candidate : gameData.getLocationArray()) {
            if (candidate.getName().equalsIgnoreCase(locationName)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Finds the largest slot count over every level of every location except the one named "next".
     * Levels without a level file are skipped, and parse errors are ignored. If nothing yields a
     * positive count, the result is 10. The result is cached.
     */
    private static int resolveStationCountMax() {
        if (stationCountMaxCache > 0) {
            return stationCountMaxCache;
        }

        GameData gameData = GameData.get();
        int maxFromLevels = 0;

        LocationResources locationResources = API.get(LocationResources.class);

        for (LocationData locationData : gameData.getLocationArray()) {
            if ("next".equals(locationData.getName())) continue;
            int levelCount = locationData.getLevelMetaData().size;
            for (int levelIndex = 0; levelIndex < levelCount; levelIndex++) {

                String levelName = locationData.getLevelName(levelIndex);
                // A fresh model carrying only the location identifier, used just to look up the
                // level file handle.
                LocationModel locationModel = new LocationModel();
                locationModel.setLocationIdentifier(locationData.getName());

                FileHandle levelHandle = locationResources.getLevelHandle(locationModel, levelName);
                if (levelHandle == null || !levelHandle.exists()) {
                    continue;
                }

                try {
                    LevelData levelData = gameData.fetchLevelData(locationData.getName(), levelIndex);
                    // A level that fails to load or returns null simply adds nothing to the
                    // maximum.
                    if (levelData != null) {
                        maxFromLevels = Math.max(maxFromLevels, levelData.getSlots().size);
                    }
                } catch (Exception ignored) {
                    // ignore level parse failures
                }
            }
        }

        if (maxFromLevels <= 0) {
            maxFromLevels = FALLBACK_STATION_COUNT_MAX;
        }
        stationCountMaxCache = maxFromLevels;
        return maxFromLevels;
    }

    /**
     * Rejects null, blank or relative paths; "logs/run.jsonl", for example, throws. Missing parent
     * directories are created, and the method throws if mkdirs reports failure.
     */
    private static FileHandle resolveLogFileHandle(String path) {
        String normalizedPath = path == null ? "" : path.trim();
        if (normalizedPath.isEmpty()) {
            throw new IllegalArgumentException("Log file path is required.");
        }

        File logFile = new File(normalizedPath);
        if (!logFile.isAbsolute()) {
            throw new IllegalArgumentException("Log file path must be absolute.");
        }

        File parentDir = logFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            boolean createdDir = parentDir.mkdirs();
            if (!createdDir) {
                throw new IllegalStateException("Failed to create parent directory for log path: " + logFile.getAbsolutePath());
            }
        }

        return Gdx.files.absolute(logFile.getAbsolutePath());
    }

    /**
     * Does nothing when no SaveData is registered. Otherwise it locks the save data before any
     * state is read or written.
     */
    private static void ensureSaveDataLocked() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null) {
            return;
        }
        saveData.lock();
    }

    /**
     * Request events mark the moment to snapshot state, before the action has taken effect. Action
     * types not listed are ignored.
     */
    @EventHandler
    public void onTradeActionRequested(TradeActionRequestedEvent event) {
        if (event == null || event.getActionType() == null) {
            return;
        }

        switch (event.getActionType()) {
            case COLLECT_TIPS -> queuePendingAction(pendingTipActions, ACTION_COLLECT_TIPS);
            case BUY_NEXT_PERK -> queuePendingAction(pendingPerkActions, ACTION_BUY_NEXT_PERK);
            case UNLOCK_STATION -> queuePendingSlotAction(event.getSlotId(), false);
            case UPGRADE_STATION -> queuePendingSlotAction(event.getSlotId(), true);
            default -> {
            }
        }
    }

    /**
     * Each tip collection confirms at most one queued tip request.
     */
    @EventHandler
    public void onTipCollected(TipCollectedEvent event) {
        if (event == null) {
            return;
        }
        commitPendingAction(pendingTipActions);
    }

    /**
     * Only perks of type COST confirm a perk request, matching the perks counted in
     * resolvePerkSnapshot. Other perk types leave the queue alone.
     */
    @EventHandler
    public void onLevelPerkUnlocked(LevelPerkUnlockedEvent event) {
        LevelData levelData = GameData.get().getCurrentTradeLevelData();
        if (levelData == null) {
            return;
        }

        LevelPerkData perkData = levelData.getPerkData(event.getPerkName());
        if (perkData == null || perkData.getPerkType() != LevelPerkData.PerkType.COST) {
            return;
        }

        commitPendingAction(pendingPerkActions);
    }

    /**
     * Pairs with the unlock queue for the same slot id.
     */
    @EventHandler
    public void onSlotUnlocked(SlotUnlocked event) {
        if (event == null) {
            return;
        }
        commitPendingSlotAction(event.getSlotId(), false);
    }

    /**
     * Pairs with the upgrade queue for the same slot id.
     */
    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        if (event == null) {
            return;
        }
        commitPendingSlotAction(event.getSlotId(), true);
    }

    /**
     * Drops the request when the slot maps to no action id or when no capture is possible. The
     * per-slot list is created on first use.
     */
    private void queuePendingSlotAction(String slotId, boolean upgrade) {
        if (slotId == null) {
            return;
        }

        int actionId = resolveSlotActionId(slotId, upgrade);
        if (actionId < 0) {
            return;
        }

        PendingStep pendingStep = capturePendingStep(actionId);
        if (pendingStep == null) {
            return;
        }

        ObjectMap<String, Array<PendingStep>> map = upgrade ? pendingUpgradeActionsBySlot : pendingUnlockActionsBySlot;
        Array<PendingStep> pendingList = map.get(slotId);
        if (pendingList == null) {
            pendingList = new Array<>();
            map.put(slotId, pendingList);
        }

        pendingList.add(pendingStep);
    }

    /**
     * A null capture, when the session is inactive or not in trade, queues nothing.
     */
    private void queuePendingAction(Array<PendingStep> pendingList, int actionId) {
        PendingStep pendingStep = capturePendingStep(actionId);
        if (pendingStep == null) {
            return;
        }
        pendingList.add(pendingStep);
    }

    /**
     * With stationCountMax of 10 and slot index 3, an unlock maps to 2 + 3 = 5 and an upgrade to 2
     * + 10 + 3 = 15. A negative index, or one at or beyond stationCountMax, returns -1.
     */
    private int resolveSlotActionId(String slotId, boolean upgrade) {
        LevelData levelData = GameData.get().getCurrentTradeLevelData();
        if (levelData == null || slotId == null) {
            return -1;
        }

        int slotIndex = levelData.getSlotIndexByName(slotId);

        if (slotIndex < 0 || slotIndex >= stationCountMax) {
            return -1;
        }
        if (upgrade) {
            return ACTION_UNLOCK_OFFSET + stationCountMax + slotIndex;
        }

        return ACTION_UNLOCK_OFFSET + slotIndex;
    }

    /**
     * Returns null unless the session is active and navigation is in the TRADE state. Old captures
     * are pruned before this one is taken. Elapsed time is clamped at 0 in case the clock reads
     * earlier than the session start.
     */
    private PendingStep capturePendingStep(int actionId) {
        if (!active) {
            return null;
        }
        ensureSaveDataLocked();

        if (Navigation.currentState() != Navigation.NavigationState.TRADE) {
            return null;
        }

        prunePendingActions();

        SaveData saveData = API.get(SaveData.class);
        LevelData levelData = GameData.get().getCurrentTradeLevelData();
        PerkSnapshot perkSnapshot = resolvePerkSnapshot(levelData, saveData);

        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        long elapsedMillis = Math.max(now - sessionStartMillis, 0L);

        // Observation and mask are built from the same perk snapshot, so the perk fields and the
        // perk mask bit agree.
        ObjectMap<String, Object> observation = buildObservation(saveData, levelData, perkSnapshot);
        Array<Integer> mask = buildMask(saveData, levelData, perkSnapshot);

        return new PendingStep(actionId, elapsedMillis, observation, mask);
    }

    /**
     * Prunes before looking up, so a confirmation cannot commit a capture older than sixty
     * seconds.
     */
    private void commitPendingSlotAction(String slotId, boolean upgrade) {
        if (slotId == null) {
            return;
        }

        prunePendingActions();

        ObjectMap<String, Array<PendingStep>> map = upgrade ? pendingUpgradeActionsBySlot : pendingUnlockActionsBySlot;
        Array<PendingStep> pendingList = map.get(slotId);
        if (pendingList == null || pendingList.size == 0) {
            return;
        }

        // Takes the oldest request for this slot and removes the key once its list is empty.
        PendingStep step = pendingList.removeIndex(0);
        if (pendingList.size == 0) {
            map.remove(slotId);
        }
        commitPendingStep(step);
    }

    /**
     * Prunes first; a confirmation with nothing left to match writes nothing.
     */
    private void commitPendingAction(Array<PendingStep> pendingList) {
        prunePendingActions();
        if (pendingList.size == 0) {
            return;
        }
        commitPendingStep(pendingList.removeIndex(0));
    }

    /**
     * Steps from different queues can be committed in a different order than they were captured,
     * so t_ms is held monotonic. If the previous step was at 5000 and this capture was at 4800,
     * t_ms becomes 5000 and dt_prev_ms becomes 0.
     */
    private void commitPendingStep(PendingStep step) {
        if (step == null) {
            return;
        }

        // If the confirmed action was masked out at capture time, its bit is set to 1 and a
        // warning is logged, so each logged action is marked as allowed in its own mask.
        if (step.actionId >= 0 && step.actionId < step.mask.size) {
            if (step.mask.get(step.actionId) == 0) {
                step.mask.set(step.actionId, 1);
                log.warn("trade-log mask corrected for action id {} at t_ms={}", step.actionId, step.elapsedMillis);
            }
        }

        long tMs = step.elapsedMillis;
        if (previousStepMillis >= 0 && tMs < previousStepMillis) {
            tMs = previousStepMillis;
        }

        Long dtPrevMs = previousStepMillis < 0 ? null : tMs - previousStepMillis;
        previousStepMillis = tMs;

        ObjectMap<String, Object> stepRecord = new ObjectMap<>();
        stepRecord.put("type", "step");
        stepRecord.put("i", stepIndex);
        stepRecord.put("t_ms", tMs);
        stepRecord.put("dt_prev_ms", dtPrevMs);
        stepRecord.put("obs", step.observation);
        stepRecord.put("mask", step.mask);

        ObjectMap<String, Object> actionRecord = new ObjectMap<>();
        actionRecord.put("id", step.actionId);
        stepRecord.put("action", actionRecord);

        appendLine(stepRecord);
        stepIndex++;
    }

    /**
     * Cutoff example: at an elapsed time of 90000 ms, the cutoff is 30000, and captures taken
     * before 30 s are dropped. During the first minute the cutoff is negative, so nothing is
     * dropped.
     */
    private void prunePendingActions() {
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        long minTime = Math.max(now - sessionStartMillis, 0L) - PENDING_ACTION_MAX_AGE_MS;

        prunePendingQueue(pendingTipActions, minTime);
        prunePendingQueue(pendingPerkActions, minTime);

        prunePendingSlotMap(pendingUnlockActionsBySlot, minTime);
        prunePendingSlotMap(pendingUpgradeActionsBySlot, minTime);
    }

    /**
     * Keys are collected first and removed after the loop, so the map is not changed while its
     * entries are being iterated.
     */
    private void prunePendingSlotMap(ObjectMap<String, Array<PendingStep>> map, long minTime) {
        Array<String> keysToRemove = new Array<>();
        for (ObjectMap.Entry<String, Array<PendingStep>> entry : map) {
            prunePendingQueue(entry.value, minTime);
            if (entry.value.size == 0) {
                keysToRemove.add(entry.key);
            }
        }
        for (int i = 0; i < keysToRemove.size; i++) {
            map.remove(keysToRemove.get(i));
        }
    }

    /**
     * Walks backwards so removeIndex does not shift elements that have not been visited yet.
     */
    private void prunePendingQueue(Array<PendingStep> pendingList, long minTime) {
        for (int i = pendingList.size - 1; i >= 0; i--) {
            if (pendingList.get(i).elapsedMillis < minTime) {
                pendingList.removeIndex(i);
            }
        }
    }

    /**
     * Both "map_id" and "economy_id" carry the location name. "perk_total" counts only COST perks.
     * "number_format" tells readers that big numbers appear as mantissa and base-10 exponent
     * pairs.
     */
    private ObjectMap<String, Object> buildMetaRecord() {
        SaveData saveData = API.get(SaveData.class);
        LevelData levelData = GameData.get().getCurrentTradeLevelData();
        PerkSnapshot perkSnapshot = resolvePerkSnapshot(levelData, saveData);

        ObjectMap<String, Object> metaRecord = new ObjectMap<>();
        metaRecord.put("type", "meta");
        metaRecord.put("schema", SCHEMA);
        metaRecord.put("schema_version", SCHEMA_VERSION);
        metaRecord.put("session_id", sessionId);
        metaRecord.put("demonstrator_id", resolveDemonstratorId(saveData));
        metaRecord.put("start_utc", toUtcTimestamp(sessionStartMillis));

        ObjectMap<String, Object> gameRecord = new ObjectMap<>();
        gameRecord.put("build", BUILD_CONFIG_DATA.getVersion());
        // The platform name is lower-cased in the US locale, so the output does not depend on the
        // device locale.
        gameRecord.put("platform", Gdx.app.getType().name().toLowerCase(Locale.US));
        gameRecord.put("map_id", locationName);
        gameRecord.put("economy_id", locationName);
        gameRecord.put("level_index", levelIndexOneBased);
        gameRecord.put("target_station_level", levelData == null ? 0 : levelData.getMaxLevel());
        gameRecord.put("station_count", levelData == null ? 0 : levelData.getSlots().size);
        gameRecord.put("station_count_max", stationCountMax);
        gameRecord.put("perk_total", perkSnapshot.totalCount);
        metaRecord.put("game", gameRecord);

        metaRecord.put("action_space", buildActionSpace());

        ObjectMap<String, Object> numberFormat = new ObjectMap<>();
        numberFormat.put("type", "mantissa_exp10");
        ObjectMap<String, Object> bnFormat = new ObjectMap<>();
        bnFormat.put("m", "float (1<=m<10)");
        bnFormat.put("e", "int (base10 exponent)");
        numberFormat.put("bn", bnFormat);
        ObjectMap<String, Object> bnExample = new ObjectMap<>();
        bnExample.put("m", 3.14159f);
        bnExample.put("e", 12);
        numberFormat.put("example", bnExample);
        metaRecord.put("number_format", numberFormat);

        return metaRecord;
    }

    // Ids: collect tips, buy perk, then one unlock per station, then one upgrade per station.
    private Array<ObjectMap<String, Object>> buildActionSpace() {
        Array<ObjectMap<String, Object>> actionSpace = new Array<>();
        actionSpace.add(actionItem(ACTION_COLLECT_TIPS, "collect_tips", null));
        actionSpace.add(actionItem(ACTION_BUY_NEXT_PERK, "buy_next_perk", null));

        // These ids must match resolveSlotActionId, which uses the same offset and stride.
        for (int i = 0; i < stationCountMax; i++) {
            actionSpace.add(actionItem(ACTION_UNLOCK_OFFSET + i, "unlock_station", i));
        }
        for (int i = 0; i < stationCountMax; i++) {
            actionSpace.add(actionItem(ACTION_UNLOCK_OFFSET + stationCountMax + i, "upgrade_station", i));
        }
        return actionSpace;
    }

    /**
     * The "station" key appears only for per-station actions; tips and perk entries leave it out.
     */
    private ObjectMap<String, Object> actionItem(int id, String name, Integer station) {
        ObjectMap<String, Object> action = new ObjectMap<>();
        action.put("id", id);
        action.put("name", name);
        if (station != null) {
            action.put("station", station);
        }
        return action;
    }

    /**
     * Collects gold, tips, perk progress, booster multipliers, income and queue counts,
     * per-station data and the screen name into one nested map. This map becomes a step's "obs".
     */
    private ObjectMap<String, Object> buildObservation(SaveData saveData, LevelData levelData, PerkSnapshot perkSnapshot) {
        ObjectMap<String, Object> observation = new ObjectMap<>();
        observation.put("gold", toBigNumberMap(saveData.getSc()));
        observation.put("tips", buildTipsObservation());

        ObjectMap<String, Object> perkObservation = new ObjectMap<>();
        perkObservation.put("index", perkSnapshot.unlockedCount);
        perkObservation.put("total", perkSnapshot.totalCount);
        perkObservation.put("next_cost", perkSnapshot.nextCostMap);
        observation.put("perk", perkObservation);

        BoosterManager boosterManager = API.get(BoosterManager.class);

        ObjectMap<String, Object> multipliers = new ObjectMap<>();
        multipliers.put("global_profit", boosterManager.getMulValue(GameParams.PROFIT_MUL.get()));
        multipliers.put("global_speed", boosterManager.getMulValue(GameParams.SLOT_SPEED_MUL.get()));
        observation.put("multipliers", multipliers);

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);

        // The scratch value is shared across captures, so it is reset before the formula writes
        // base earnings into it.
        tmpIncomeRate.setZero();
        balanceFormulas.getBaseEarnings(tmpIncomeRate);

        ObjectMap<String, Object> flow = new ObjectMap<>();
        flow.put("income_rate_gold_per_s", toBigNumberMap(tmpIncomeRate));
        flow.put("customers_waiting", getCustomersWaitingCount());
        observation.put("flow", flow);

        observation.put("station_count", levelData == null ? 0 : levelData.getSlots().size);
        observation.put("stations", buildStationsObservation(saveData, levelData, balanceFormulas));
        observation.put("ui", buildUiObservation());

        return observation;
    }

    /**
     * Sums the value of every tip currently in the world's tip map. With no World, both the value
     * and the count are zero.
     */
    private ObjectMap<String, Object> buildTipsObservation() {
        ObjectMap<String, Object> tipsObservation = new ObjectMap<>();
        tmpTipsValue.setZero();

        int onScreenCount = 0;
        World world = API.get(World.class);
        if (world != null) {
            ObjectMap<?, TipData> tipMap = world.getTipMap();
            onScreenCount = tipMap.size;
            for (ObjectMap.Entry<?, TipData> entry : tipMap) {
                tmpTipsValue.add(entry.value.getValue());
            }
        }
        tipsObservation.put("collectable_value", toBigNumberMap(tmpTipsValue));
        tipsObservation.put("on_screen_count", onScreenCount);
        return tipsObservation;
    }

    /**
     * Always yields exactly stationCountMax entries, padding beyond the level's own slots, so
     * every observation has the same shape. For an unlocked slot with saved level 0, "level" is 1;
     * for a locked slot it is 0.
     */
    private Array<ObjectMap<String, Object>> buildStationsObservation(SaveData saveData, LevelData levelData, BalanceFormulas balanceFormulas) {
        Array<ObjectMap<String, Object>> stationsObservation = new Array<>(stationCountMax);
        int activeStations = levelData == null ? 0 : levelData.getSlots().size;
        ObjectMap<String, SlotData> slotDataByName = resolveSlotDataMap();

        for (int i = 0; i < stationCountMax; i++) {
            if (i >= activeStations || levelData == null) {
                stationsObservation.add(buildPaddedStationObservation());
                continue;
            }

            String slotName = levelData.getSlotNameByIndex(i);
            if (slotName == null) {
                stationsObservation.add(buildPaddedStationObservation());
                continue;
            }

            boolean unlocked = saveData.slotUnlocked(slotName);
            ObjectMap<String, Object> slotObservation = new ObjectMap<>();
            slotObservation.put("unlocked", unlocked ? 1 : 0);
            slotObservation.put("level", unlocked ? saveData.getSlotLevels().get(slotName, 0) + 1 : 0);

            // The upgrade cost is filled only for unlocked slots that are not maxed. The unlock
            // cost is filled only for locked slots. The other value stays null.
            if (unlocked && !saveData.isSlotMaxed(slotName)) {
                balanceFormulas.getSlotUpgradeCost(slotName, tmpSlotUpgradeCost);
                slotObservation.put("upgrade_cost", toBigNumberMap(tmpSlotUpgradeCost));
            } else {
                slotObservation.put("upgrade_cost", null);
            }

            if (!unlocked) {
                balanceFormulas.getSlotUnlockCost(slotName, tmpSlotUnlockCost);
                slotObservation.put("unlock_cost", toBigNumberMap(tmpSlotUnlockCost));
            } else {
                slotObservation.put("unlock_cost", null);
            }

            if (unlocked) {
                balanceFormulas.getSlotProfitPerTransaction(slotName, tmpSlotItemValue);
                slotObservation.put("item_value", toBigNumberMap(tmpSlotItemValue));

                // The duration is looked up by the slot index i, not by the slot name.
                slotObservation.put("make_time_s", balanceFormulas.getSlotDuration(i));
            } else {
                slotObservation.put("item_value", null);
                slotObservation.put("make_time_s", null);
            }

            // A slot counts as busy when any of its stations has a worker allocated.
            boolean busy = isSlotBusy(slotDataByName, slotName);
            slotObservation.put("busy", busy ? 1 : 0);
            slotObservation.put("remaining_time_ms", 0);

            stationsObservation.add(slotObservation);
        }

        return stationsObservation;
    }

    /**
     * Carries the same keys as a real station entry, so readers can treat every station entry
     * alike.
     */
    private ObjectMap<String, Object> buildPaddedStationObservation() {
        ObjectMap<String, Object> padded = new ObjectMap<>();
        padded.put("unlocked", 0);
        padded.put("level", 0);
        padded.put("upgrade_cost", null);
        padded.put("unlock_cost", null);
        padded.put("item_value", null);
        padded.put("make_time_s", null);
        padded.put("busy", 0);
        padded.put("remaining_time_ms", 0);
        return padded;
    }

    /**
     * Returns null when there is no World or no scene parser. isSlotBusy then reports every slot
     * as not busy.
     */
    private ObjectMap<String, SlotData> resolveSlotDataMap() {
        World world = API.get(World.class);
        if (world == null || world.getSceneParser() == null) {
            return null;
        }
        return world.getSceneParser().getSlotNameMap();
    }

    private boolean isSlotBusy(ObjectMap<String, SlotData> slotDataByName, String slotName) {
        if (slotDataByName == null) {
            return false;
        }

        SlotData slotData = slotDataByName.get(slotName);
        if (slotData == null) {
            return false;
        }

        Array<StationData> stations = slotData.getStations();
        for (int i = 0; i < stations.size; i++) {
            if (stations.get(i).isWorkerAllocated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * "screen" is the lower-cased navigation state, or "unknown" when the state is null.
     */
    private ObjectMap<String, Object> buildUiObservation() {
        ObjectMap<String, Object> uiObservation = new ObjectMap<>();
        Navigation.NavigationState state = Navigation.currentState();
        uiObservation.put("screen", state == null ? "unknown" : state.name().toLowerCase(Locale.US));
        uiObservation.put("panel", "trade");
        return uiObservation;
    }

    /**
     * Has the same length and order as the action space: 2 + 2 * stationCountMax entries, which is
     * 22 for 10 stations. Stations beyond the level's slot count, or with no level data, are
     * always 0.
     */
    private Array<Integer> buildMask(SaveData saveData, LevelData levelData, PerkSnapshot perkSnapshot) {
        int actionCount = ACTION_UNLOCK_OFFSET + stationCountMax * 2;
        Array<Integer> mask = new Array<>(actionCount);

        mask.add(canCollectTips() ? 1 : 0);
        mask.add(perkSnapshot.canBuy ? 1 : 0);

        int activeStations = levelData == null ? 0 : levelData.getSlots().size;
        for (int i = 0; i < stationCountMax; i++) {
            if (levelData == null || i >= activeStations) {
                mask.add(0);
                continue;
            }

            String slotName = levelData.getSlotNameByIndex(i);
            boolean allow = slotName != null && saveData.canUnlockSlot(slotName);
            mask.add(allow ? 1 : 0);
        }

        for (int i = 0; i < stationCountMax; i++) {
            if (levelData == null || i >= activeStations) {
                mask.add(0);
                continue;
            }

            String slotName = levelData.getSlotNameByIndex(i);
            boolean allow = slotName != null && saveData.canUpgradeSlot(slotName);
            mask.add(allow ? 1 : 0);
        }

        return mask;
    }

    /**
     * Only COST perks are counted, and the next perk is the first one in list order that is not
     * yet unlocked. For example, with four cost perks where the first and third are owned, the
     * result is 2 of 4 and the next perk is the second. With no next perk, canBuy is false and the
     * cost map is null.
     */
    private PerkSnapshot resolvePerkSnapshot(LevelData levelData, SaveData saveData) {
        int unlockedCount = 0;
        int totalCount = 0;
        boolean canBuy = false;
        ObjectMap<String, Object> nextCostMap = null;

        if (levelData != null) {
            Array<LevelPerkData> perkList = levelData.getPerkList();
            ObjectSet<String> unlockedPerks = saveData.getLevelPerks();
            LevelPerkData nextPerk = null;

            for (LevelPerkData perkData : perkList) {
                if (perkData.getPerkType() != LevelPerkData.PerkType.COST) {
                    continue;
                }
                totalCount++;
                if (unlockedPerks.contains(perkData.getName())) {
                    unlockedCount++;
                } else if (nextPerk == null) {
                    nextPerk = perkData;
                }
            }

            if (nextPerk != null) {
                tmpPerkCost.set(GameLogic.getPerkUnlockPrice(nextPerk));
                canBuy = saveData.canAffordSC(tmpPerkCost);
                nextCostMap = toBigNumberMap(tmpPerkCost);
            }
        }

        return new PerkSnapshot(unlockedCount, totalCount, canBuy, nextCostMap);
    }

    /**
     * Adds both the waiting queue and the collection queue of every order slot. It returns 0 when
     * there is no World or order system.
     */
    private int getCustomersWaitingCount() {
        World world = API.get(World.class);
        if (world == null || world.getOrderSystem() == null) {
            return 0;
        }

        int totalWaiting = 0;
        Array<OrderSlot> orderSlots = world.getOrderSystem().orderSlots;
        for (int i = 0; i < orderSlots.size; i++) {
            OrderSlot orderSlot = orderSlots.get(i);
            totalWaiting += orderSlot.getCustomerQueue().size;
            totalWaiting += orderSlot.getCustomerCollectionQueue().size;
        }
        return totalWaiting;
    }

    private boolean canCollectTips() {
        World world = API.get(World.class);
        if (world == null) {
            return false;
        }
        return world.getTipMap().size > 0;
    }

    /**
     * A null number is written as m 0 and e 0.
     */
    private ObjectMap<String, Object> toBigNumberMap(BigNumber number) {
        ObjectMap<String, Object> numberRecord = new ObjectMap<>();
        if (number == null) {
            numberRecord.put("m", 0f);
            numberRecord.put("e", 0);
            return numberRecord;
        }

        numberRecord.put("m", number.getMantissa().get());
        numberRecord.put("e", number.getExponent().get());
        return numberRecord;
    }

    /**
     * Falls back to "unknown" when there is no universal account, or when its account id is null
     * or empty.
     */
    private String resolveDemonstratorId(SaveData saveData) {
        if (saveData.getUniversalAccount() == null) {
            return "unknown";
        }
        String accountId = saveData.getUniversalAccount().getCurrentGameAccountId();
        return accountId == null || accountId.isEmpty() ? "unknown" : accountId;
    }

    /**
     * Formats to millisecond precision in UTC with a trailing Z. A new formatter is made on each
     * call.
     */
    private String toUtcTimestamp(long epochMillis) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormat.format(new Date(epochMillis));
    }

    /**
     * Serializes the record to one line ending in a newline and appends it to the file. Any
     * failure is rethrown as an IllegalStateException naming the file path.
     */
    private void appendLine(ObjectMap<String, Object> record) {
        try {
            StringBuilder lineBuilder = new StringBuilder(1024);
            appendJsonValue(lineBuilder, record);
            lineBuilder.append('\n');
            logFileHandle.writeString(lineBuilder.toString(), true);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to append trade log line to file: " + logFileHandle.path(), e);
        }
    }

    /**
     * Null, String, Boolean, Number, ObjectMap and Array are mapped to their JSON forms. Any other
     * object is written as the JSON string of its toString().
     */
    private void appendJsonValue(StringBuilder builder, Object value) {
        if (value == null) {
            builder.append("null");
            return;
        }

        if (value instanceof String string) {
            appendJsonString(builder, string);
            return;
        }

        if (value instanceof Boolean bool) {
            builder.append(bool ? "true" : "false");
            return;
        }

        if (value instanceof Number number) {
            appendJsonNumber(builder, number);
            return;
        }

        if (value instanceof ObjectMap<?, ?> map) {
            appendJsonObject(builder, map);
            return;
        }

        if (value instanceof Array<?> array) {
            appendJsonArray(builder, array);
            return;
        }

        appendJsonString(builder, value.toString());
    }

    /**
     * Keys are stringified, with a null key written as "null". Key order follows ObjectMap's
     * iteration order, which is not tied to insertion order.
     */
    private void appendJsonObject(StringBuilder builder, ObjectMap<?, ?> map) {
        builder.append('{');

        boolean first = true;
        for (ObjectMap.Entry<?, ?> entry : map) {
            if (!first) {
                builder.append(',');
            }
            appendJsonString(builder, entry.key == null ? "null" : entry.key.toString());
            builder.append(':');
            appendJsonValue(builder, entry.value);
            first = false;
        }

        builder.append('}');
    }

    private void appendJsonArray(StringBuilder builder, Array<?> array) {
        builder.append('[');
        for (int i = 0; i < array.size; i++) {
            if (i > 0) {
                builder.append(',');
            }
            appendJsonValue(builder, array.get(i));
        }
        builder.append(']');
    }

    /**
     * JSON has no literal for NaN or infinity, so float and double values of those kinds are
     * written as 0. Every other number is written with its toString(); 3.14159f, for example,
     * becomes 3.14159.
     */
    private void appendJsonNumber(StringBuilder builder, Number number) {
        if (number instanceof Float || number instanceof Double) {
            double value = number.doubleValue();
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                builder.append('0');
                return;
            }
        }
        builder.append(number);
    }

    private void appendJsonString(StringBuilder builder, String value) {
        builder.append('"');
        for (int i = 0; i < value.length(); i++) {
            char current = value.charAt(i);
            switch (current) {
                case '"' -> builder.append("\\\"");
                case '\\' -> builder.append("\\\\");
                case '\b' -> builder.append("\\b");
                case '\f' -> builder.append("\\f");
                case '\n' -> builder.append("\\n");
                case '\r' -> builder.append("\\r");
                case '\t' -> builder.append("\\t");
                default -> {
                    if (current < 0x20) {
                        builder.append("\\u");
                        String hex = Integer.toHexString(current);
                        for (int pad = hex.length(); pad < 4; pad++) {
                            builder.append('0');
                        }
                        builder.append(hex);
                    } else {
                        builder.append(current);
                    }
                }
            }
        }
        builder.append('"');
    }

    /**
     * Carries both index forms, because the save data stores the zero-based one while the log
     * reports the one-based one.
     */
    private static final class LevelSelection {
        private final LocationData locationData;
        private final int levelIndexZeroBased;
        private final int levelIndexOneBased;
        private final int globalLevelIndex;

        public LevelSelection(LocationData locationData, int levelIndexZeroBased, int levelIndexOneBased, int globalLevelIndex) {
            this.locationData = locationData;
            this.levelIndexZeroBased = levelIndexZeroBased;
            this.levelIndexOneBased = levelIndexOneBased;
            this.globalLevelIndex = globalLevelIndex;
        }

        public LocationData getLocationData() {
            return locationData;
        }

        public int getLevelIndexZeroBased() {
            return levelIndexZeroBased;
        }

        public int getLevelIndexOneBased() {
            return levelIndexOneBased;
        }

        public int getGlobalLevelIndex() {
            return globalLevelIndex;
        }
    }

    /**
     * elapsedMillis is the capture time relative to session start, used both for pruning and as
     * t_ms. The mask may be changed by commitPendingStep.
     */
    private static final class PendingStep {
        private final int actionId;
        private final long elapsedMillis;
        private final ObjectMap<String, Object> observation;
        private final Array<Integer> mask;

        public PendingStep(int actionId, long elapsedMillis, ObjectMap<String, Object> observation, Array<Integer> mask) {
            this.actionId = actionId;
            this.elapsedMillis = elapsedMillis;
            this.observation = observation;
            this.mask = mask;
        }
    }

    /**
     * Computed once per capture and shared by the observation and the mask.
     */
    private static final class PerkSnapshot {
        private final int unlockedCount;
        private final int totalCount;
        private final boolean canBuy;
        private final ObjectMap<String, Object> nextCostMap;

        public PerkSnapshot(int unlockedCount, int totalCount, boolean canBuy, ObjectMap<String, Object> nextCostMap) {
            this.unlockedCount = unlockedCount;
            this.totalCount = totalCount;
            this.canBuy = canBuy;
            this.nextCostMap = nextCostMap;
        }
    }
}
