/*
 * Shows the SC amount held in SaveData. update() copies it into this tracker's BigNumber, and
 * getDisplayValue formats that value with the friendly string.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.trade;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventListener;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.IWalkieTalkieTracker;

public class WalkieTalkieCoinsEarnedTracker implements IWalkieTalkieTracker, EventListener {

    private BigNumber coinsEarned = new BigNumber();

    public BigNumber getCoinsEarned() {
        return coinsEarned;
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-coin-icon";
    }

    @Override
    public CharSequence getDisplayValue() {
        return coinsEarned.getFriendlyString();
    }

    @Override
    public void update() {
        SaveData saveData = API.get(SaveData.class);
        // set() copies the value into the existing BigNumber, so the instance returned by
        // getCoinsEarned stays the same across updates.
        coinsEarned.set(saveData.getSc());
    }
}
