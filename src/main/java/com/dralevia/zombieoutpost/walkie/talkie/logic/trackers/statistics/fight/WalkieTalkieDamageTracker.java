/*
 * Tracks damage dealt while AFK for the walkie-talkie display. update() copies the value from the
 * walkie-talkie save data into a held BigNumber, and getDisplayValue formats it with BigNumber's
 * friendly string.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.fight;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.IWalkieTalkieTracker;

public class WalkieTalkieDamageTracker implements IWalkieTalkieTracker {

    private BigNumber damage = BigNumber.make();

    /**
     * Returns the held instance, which update() mutates in place.
     */
    public BigNumber getDamage() {
        return damage;
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-damage-icon";
    }

    @Override
    public CharSequence getDisplayValue() {
        return damage.getFriendlyString();
    }

    @Override
    public void update() {
        SaveData saveData = API.get(SaveData.class);
        damage.set(saveData.get().getWalkieTalkieSaveData().getAfkDamageDealt());
    }
}
