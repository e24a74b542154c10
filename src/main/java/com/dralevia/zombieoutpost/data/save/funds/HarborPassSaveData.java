/*
 * Extends the shared fund save with quest progress and per-column purchase counters for a pass.
 * Active quests map to a float progress value, and completed quests sit in one of two sets
 * depending on whether they have been claimed. addPurchasedColumn both records the column name in
 * the base list and increments a counter. resetPurchasedColumns clears only the list, so
 * isColumnPurchased turns false after a reset while getPurchasesCount keeps its totals.
 */
package com.dralevia.zombieoutpost.data.save.funds;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;

public class HarborPassSaveData extends AFundSaveData {

    private final ObjectFloatMap<String> currentActiveQuestsStateMap = new ObjectFloatMap<>();
    private final ObjectSet<String> nonClaimedCompletedQuests = new ObjectSet<>();
    private final ObjectSet<String> claimedCompletedQuests = new ObjectSet<>();

    /**
     * A fresh save starts at pass 1 rather than 0.
     */
    private int passId = 1;

    private int premiumPurchasesCount =  0;
    private int elitePurchasesCount = 0;

    public ObjectFloatMap<String> getCurrentActiveQuestsStateMap() {
        return currentActiveQuestsStateMap;
    }

    public ObjectSet<String> getNonClaimedCompletedQuests() {
        return nonClaimedCompletedQuests;
    }
    public ObjectSet<String> getClaimedCompletedQuests() {
        return claimedCompletedQuests;
    }

    public int getPassId() {
        return passId;
    }

    public void setPassId(int passId) {
        this.passId = passId;
    }

    @Override
    public void addPurchasedColumn(FundsGameData.RewardColumn column) {
        // Runs before the counter update. A null column would already throw inside super via
        // column.name(), so the counters are never reached with null.
        super.addPurchasedColumn(column);
        if(FundsGameData.RewardColumn.PREMIUM.equals(column)) {
            premiumPurchasesCount++;
        } else if(FundsGameData.RewardColumn.ELITE.equals(column)) {
            elitePurchasesCount++;
        }
    }

    /**
     * Only premium and elite are counted; every other column reports 0. For example, two premium
     * purchases followed by a reset still return 2.
     */
    public int getPurchasesCount(FundsGameData.RewardColumn column) {
        if(FundsGameData.RewardColumn.PREMIUM.equals(column)) return premiumPurchasesCount;
        if(FundsGameData.RewardColumn.ELITE.equals(column)) return elitePurchasesCount;
        return 0;
    }

    /**
     * Leaves the premium and elite counters untouched.
     */
    public void resetPurchasedColumns() {
        purchasedColumns.clear();
    }
}
