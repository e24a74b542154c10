/*
 * Saved state for a location event: the player's level data, whether the player is currently
 * inside, the start time, quest progress and claimed quest rewards. The two quest collections are
 * created lazily, so data without them still works. initEmptyLocation prepares a fresh location,
 * applying any starting-cash booster.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.lte.LTEData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.logic.GameParams;

public class LocationLTEData extends LTEData {
    /**
     * A value of -1 marks the start time as unset.
     */
    private long startTime = -1;
    private boolean isInside;

    PlayerLevelData playerLevelData;

    private ObjectFloatMap<String> questStateMap;
    private ObjectSet<String> rewardMap;

    public PlayerLevelData getPlayerLevelData () {
        return playerLevelData;
    }

    public boolean isInside () {
        return isInside;
    }

    public void setStartTime (long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime () {
        return startTime;
    }

    public void setStartTimeIfNotSet () {
        if (startTime == -1) {
            // Only the first call records the time; later calls keep it.
            startTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        }
    }

    public void setInside (boolean isInside) {
        this.isInside = isInside;
        // Both entering and leaving stamp the start time when it is still unset.
        setStartTimeIfNotSet();
    }

    public void initEmptyLocation () {
        this.playerLevelData = new PlayerLevelData();
        this.playerLevelData.initEmpty();
        // The default starting cash is 11. With the booster it becomes 100 * multiplier instead,
        // not 11 * multiplier.
        this.playerLevelData.getSc().set(11);
        BoosterManager boosterManager = API.get(BoosterManager.class);
        if (boosterManager.hasMulValue(GameParams.STARTING_CASH_MUL.get())) {
            float mulValue = boosterManager.getMulValue(GameParams.STARTING_CASH_MUL.get());
            playerLevelData.getSc().set(100).multiply(mulValue);
        }
        this.questStateMap = new ObjectFloatMap<>();
        // rewardMap is not reset here and relies on its lazy getter.
        this.startTime = -1;
        this.isInside = false;
    }

    public ObjectFloatMap<String> getQuestStateMap () {
        // The lazy creation covers data where the map was never set.
        if (this.questStateMap == null) {
            this.questStateMap = new ObjectFloatMap<>();
        }
        return this.questStateMap;
    }
    public ObjectSet<String> getRewardMap () {
        if (this.rewardMap == null) {
            this.rewardMap = new ObjectSet<>();
        }
        return this.rewardMap;
    }

    public boolean isRewardCollected (String questId) {
        return getRewardMap().contains(questId);
    }
    public boolean markRewardCollected (String questId) {
        // Returns false when the quest was already marked.
        return getRewardMap().add(questId);
    }

}
