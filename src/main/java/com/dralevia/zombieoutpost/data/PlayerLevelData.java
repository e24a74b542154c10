/*
 * Holds one player's saved state for a level: perks, per-slot levels and states, worker unlocks,
 * progress, the BigNumber sc, AFK claim timestamps with remainders, a roadmap blocked-run cycle
 * and play-time figures. The constructor calls initEmpty, which allocates new containers. setEmpty
 * instead clears those same containers in place and derives sc from the current location, so it
 * relies on initEmpty having run first. Lombok @Data supplies the accessors that are not written
 * out here.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import lombok.Data;
import lombok.Getter;

@Data
public class PlayerLevelData {
    private boolean entered;

    private ObjectSet<String> levelPerks = new ObjectSet<>();

    private SerializableObjectIntMap<String> slotLevels;
    private ObjectMap<String, SlotState> slotStateMap;
    /**
     * Replaced by initEmpty and reset by setEmpty.
     */
    private WorkerUnlockState workerStateMap = new WorkerUnlockState();
    private int levelProgressCurr;

    private BigNumber sc;

    public long lastLevelActivity;
    private long afkBraveCoinsLastClaimTimestampMillis;
    private long afkSeedsLastClaimTimestampMillis;
    private long afkShovelsLastClaimTimestampMillis;
    private long roadmapAfkLastClaimTimestampMillis;
    private int roadmapAfkCycleTradeLevel;
    private double roadmapAfkBraveCoinsRemainder;
    private double roadmapAfkSeedsRemainder;
    private double roadmapAfkShovelsRemainder;
    private RoadmapBlockedRunState roadmapBlockedRunState;
    private int roadmapBlockedRunTradeLevel;
    private long roadmapBlockedRunStartTimestampMillis;
    private long roadmapBlockedRunEndTimestampMillis;
    private int roadmapBlockedRunStartsToday;
    public boolean questsFinished;

    public float playTime;
    public float questsFinishTime;
    private int latestAnalyticsSentTradeLevel;

    /**
     * Lombok does not generate an accessor that is already written by hand, so these two are the
     * ones in use.
     */
    public boolean isEntered() {
        return entered;
    }


    public void setEntered(boolean entered) {
        this.entered = entered;
    }

    /**
     * hasSeen is cleared only by setEmpty; initEmpty leaves it alone, so a new object relies on
     * the false default.
     */
    @Getter
    private boolean hasSeen;

    public void setHasSeen(boolean hasSeen) {
        this.hasSeen = hasSeen;
    }

    public PlayerLevelData () {
        initEmpty();
    }
    /**
     * Reads the clock once, so lastLevelActivity and all four AFK claim timestamps start at the
     * same instant. New collections are created, so any references taken to the old ones stop
     * tracking this object.
     */
    public void initEmpty() {
        long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        this.levelPerks = new ObjectSet<>();
        this.slotLevels = new SerializableObjectIntMap<>(String.class);
        this.slotStateMap = new ObjectMap<>();
        this.workerStateMap = new WorkerUnlockState();
        this.levelProgressCurr = 0;
        this.lastLevelActivity = currentTimeMillis;
        this.afkBraveCoinsLastClaimTimestampMillis = currentTimeMillis;
        this.afkSeedsLastClaimTimestampMillis = currentTimeMillis;
        this.afkShovelsLastClaimTimestampMillis = currentTimeMillis;
        this.roadmapAfkLastClaimTimestampMillis = currentTimeMillis;
        // Both reset paths use -1 for the trade-level fields and for
        // latestAnalyticsSentTradeLevel.
        this.roadmapAfkCycleTradeLevel = -1;
        this.roadmapAfkBraveCoinsRemainder = 0d;
        this.roadmapAfkSeedsRemainder = 0d;
        this.roadmapAfkShovelsRemainder = 0d;
        // A fresh blocked-run cycle has zeroed start and end timestamps and no starts counted for
        // today.
        this.roadmapBlockedRunState = RoadmapBlockedRunState.READY_TO_START;
        this.roadmapBlockedRunTradeLevel = -1;
        this.roadmapBlockedRunStartTimestampMillis = 0L;
        this.roadmapBlockedRunEndTimestampMillis = 0L;
        this.roadmapBlockedRunStartsToday = 0;

        // Here sc starts at 6. setEmpty uses the location's unlock cost instead.
        this.sc = BigNumber.make(6);

        this.entered = false;
        this.questsFinished = false;

        this.playTime = 0f;
        this.questsFinishTime = 0f;
        this.latestAnalyticsSentTradeLevel = -1;
    }

    /**
     * The current location's name must be a key in GameData's location map, because the lookup
     * result is dereferenced without a check.
     */
    public void setEmpty() {
        long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        this.levelPerks.clear();
        this.slotLevels.clear();
        this.slotStateMap.clear();
        this.workerStateMap.reset();
        this.levelProgressCurr = 0;

        String name = TradeLevelManager.getCurrentLocation().getName();
        // The int cast drops any fractional part, so a base of 249.5 plus 1 gives 250.
        int startingCash = (int)(GameData.get().getLocationMap().get(name).getUnlockCostBase() + 1);


        // Writes into the existing sc rather than allocating a new one.
        this.sc.set(startingCash);
        this.lastLevelActivity = currentTimeMillis;
        this.afkBraveCoinsLastClaimTimestampMillis = currentTimeMillis;
        this.afkSeedsLastClaimTimestampMillis = currentTimeMillis;
        this.afkShovelsLastClaimTimestampMillis = currentTimeMillis;
        this.roadmapAfkLastClaimTimestampMillis = currentTimeMillis;
        this.roadmapAfkCycleTradeLevel = -1;
        this.roadmapAfkBraveCoinsRemainder = 0d;
        this.roadmapAfkSeedsRemainder = 0d;
        this.roadmapAfkShovelsRemainder = 0d;
        this.roadmapBlockedRunState = RoadmapBlockedRunState.READY_TO_START;
        this.roadmapBlockedRunTradeLevel = -1;
        this.roadmapBlockedRunStartTimestampMillis = 0L;
        this.roadmapBlockedRunEndTimestampMillis = 0L;
        this.roadmapBlockedRunStartsToday = 0;
        this.entered = false;
        this.questsFinished = false;

        this.playTime = 0f;
        this.questsFinishTime = 0f;
        this.hasSeen = false;
        // boosters
        BoosterManager boosterManager = API.get(BoosterManager.class);
        // When the booster is present, it overrides the location-based value set above. With a
        // multiplier of 1.5, the chain sets 100 and then multiplies by 1.5, no matter what the
        // location's cost was.
        if (boosterManager.hasMulValue(GameParams.STARTING_CASH_MUL.get())) {
            float value = boosterManager.getMulValue(GameParams.STARTING_CASH_MUL.get());
            sc.set(100).multiply(value);
        }
    }
}
