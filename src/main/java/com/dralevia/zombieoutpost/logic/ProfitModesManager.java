/*
 * Combines the profit bonuses from peaceful trade gear, owned books and the farm into one added
 * profit multiplier. The three bonuses are summed rather than multiplied, so 0.1, 0.05 and 0.2
 * give 0.35.
 */
package com.dralevia.zombieoutpost.logic;

import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;

public final class ProfitModesManager {

    public static float getProfitModesAddedProfitMul() {

        float overallPeacefulGearBonus = TradeGearManager.getPeacefulGearOverallBonus();
        float overallOwnedProfitBonus = BooksManager.getOverallOwnedProfitBonus();
        float overallOwnedBonus = FarmManager.getOverallOwnedBonus();

        return overallPeacefulGearBonus + overallOwnedProfitBonus + overallOwnedBonus;
    }
}
