/*
 * Compares the player's saved mission level, shifted to the 1-based numbering used in XML, with an
 * inclusive min and max range. The level is read from save data on every call.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

public class FightLevelRequirementData extends AOfferRequirementData {

    private final int minLevel;
    private final int maxLevel;

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public FightLevelRequirementData(int minLevel, int maxLevel) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;

    }

    @Override
    public boolean isMet() {
        PlayerData playerData = (API.get(SaveData.class)).get();

        // Compare against the stored level plus one.
        int currentLevel = (int) playerData.getMissionsData().getLevel();
        // For example, a stored level 4 is level 5 here; with min 3 and max 5 it passes, and with
        // max 4 it fails.
        int currentLevelHuman = currentLevel + 1;

        if (currentLevelHuman < minLevel) {
            return false;
        }

        // Only enforce maxLevel when it is set to a positive value.
        return maxLevel <= 0 || currentLevelHuman <= maxLevel;
    }
}
