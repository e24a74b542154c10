/*
 * Caches the AFK kill count from the walkie-talkie save data on each update() and shows it as a
 * plain decimal string.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.fight;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.IWalkieTalkieTracker;

public class WalkieTalkieKillsTracker implements IWalkieTalkieTracker {

    /**
     * Stays 0 until the first update(); getDisplayValue and getKills both read this cached value.
     */
    private long kills;

    public long getKills() {
        return kills;
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-kills-icon";
    }

    @Override
    public CharSequence getDisplayValue() {
        return String.valueOf(kills);
    }

    @Override
    public void update() {
        SaveData saveData = API.get(SaveData.class);
        kills = saveData.get().getWalkieTalkieSaveData().getAfkKills();
    }
}
