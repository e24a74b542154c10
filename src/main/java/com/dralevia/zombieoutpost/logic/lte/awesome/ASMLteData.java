/*
 * Per-event save data: player level data, event state, a unique name and a start time where -1
 * means not started.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerLevelData;

public class ASMLteData {

    PlayerLevelData playerLevelData;
    ASMLteState state;

    private String uniqueLteName;

    public PlayerLevelData getPlayerLevelData() {
        return playerLevelData;
    }

    public ASMLteState getState() {
        return state;
    }

    private long startTime = -1;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUniqueLteName() {
        return uniqueLteName;
    }public void setUniqueLteName(String uniqueLteName) {
        this.uniqueLteName = uniqueLteName;
    }

    /**
     * Only the first call after a reset stamps the platform clock in milliseconds; later calls
     * keep the original start.
     */
    public void setStartTimeIfNotSet() {
        if(startTime == -1) {
            startTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        }
    }

    /**
     * The value is ignored; entering only starts the clock.
     */
    public void setInside(boolean value) {
        setStartTimeIfNotSet();
    }

    /**
     * Replaces level data and state with fresh ones and clears the start time; the unique name is
     * kept.
     */
    public void initEmptyLocation() {
        playerLevelData = new PlayerLevelData();
        playerLevelData.initEmpty();

        state = new ASMLteState();

        startTime = -1;
    }

}
