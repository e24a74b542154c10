/*
 * Reports how many station slots are unlocked, taking the count from SaveData on each update() and
 * displaying it as plain digits.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.trade;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.IWalkieTalkieTracker;

public class WalkieTalkieUnlockedStationsTracker implements IWalkieTalkieTracker {

    private int unlockedStationsCount;

    public int getUnlockedStationsCount() {
        return unlockedStationsCount;
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-stations-icon";
    }

    @Override
    public CharSequence getDisplayValue() {
        return String.valueOf(unlockedStationsCount);
    }

    @Override
    public void update() {
        SaveData saveData = API.get(SaveData.class);
        // Cached until the next update(); before the first call the display shows 0.
        unlockedStationsCount = saveData.getUnlockedSlotsCount();
    }
}
