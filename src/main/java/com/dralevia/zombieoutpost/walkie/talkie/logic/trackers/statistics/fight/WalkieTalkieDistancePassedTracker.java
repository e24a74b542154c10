/*
 * Reports the distance covered during AFK fighting. update() reads the completed AFK wave count
 * from the walkie-talkie save data and converts it to meters through LiveFightSystem;
 * getDisplayValue shows the cached number as plain digits.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.fight;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.IWalkieTalkieTracker;

public class WalkieTalkieDistancePassedTracker implements IWalkieTalkieTracker {

    private int distancePassed;

    public int getDistancePassed() {
        return distancePassed;
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-km-icon";
    }

    @Override
    public CharSequence getDisplayValue() {
        // Shows the value from the last update(), which is 0 before the first call.
        return String.valueOf(distancePassed);
    }

    @Override
    public void update() {
        SaveData saveData = API.get(SaveData.class);
        final int afkWavesCompleted = saveData.get().getWalkieTalkieSaveData().getAfkWavesCompleted();
        distancePassed = LiveFightSystem.getMetersPassedByWavesCompleted(afkWavesCompleted);
    }
}
