/*
 * Supplies balance values: star level arrays, slot unlock and upgrade costs, base slot durations
 * and profit per transaction.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.bignumber.BigNumber;

public interface IInjectableBalance {

    Array<IntArray> getStarLevelsDoubleArray();

    /**
     * Cost and profit methods also receive the current value, so an implementation can return it
     * or a replacement.
     */
    BigNumber getSlotUnlockCost(int buildingID, int slotId, String unlockCostType, BigNumber currentUnlockCost);

    BigNumber getSlotUpgradeCost(int buildingID, int slotId, int currentLevel, String upgradeCostType, BigNumber currentUpgradeCost);

    float getBaseSlotDuration(int buildingID);

    BigNumber getBaseSlotProfitPerTransaction(int buildingID, int slotID, int totalLevel, int baseLevel, String profitType, BigNumber currentProfitPerTransaction);
}
