/*
 * Requirement met when the current global trade level index from TradeLevelManager lies between
 * minLevel and maxLevel, both bounds inclusive.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;

import lombok.Getter;

@Getter
public class TradeLevelRequirementData extends AOfferRequirementData {

    private final int minLevel;
    private final int maxLevel; // inclusive, <= 0 = no limit

    public TradeLevelRequirementData(int minLevel, int maxLevel) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    @Override
    public boolean isMet() {
        // Example with min 3 and max 5: index 2 fails the first check, 5 passes, 6 fails. With a
        // max of 0 or below, any index of 3 or more passes.
        int currentLevel = TradeLevelManager.getCurrentGlobalLevelIndex();

        // Check minimum level
        if (currentLevel < minLevel) {
            return false;
        }

        // Check maximum level if specified
        return maxLevel <= 0 || currentLevel <= maxLevel;

    }
}
