/*
 * Shared save state for a fund: a float point total, claimed reward indices grouped under string
 * keys, and the reward columns bought so far. Columns are stored by enum name.
 */
package com.dralevia.zombieoutpost.data.save.funds;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;

public abstract class AFundSaveData {

    private float totalPoints;

    private final ObjectMap<String, Array<Integer>> claimedRewardsMap = new ObjectMap<>();

    /**
     * Kept protected so that subclasses can clear it. Buying the same column twice stores its name
     * twice.
     */
    protected final Array<String> purchasedColumns = new Array<>();

    public ObjectMap<String, Array<Integer>> getClaimedRewardsMap() {
        return claimedRewardsMap;
    }

    public float getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(float totalPoints) {
        this.totalPoints = totalPoints;
    }

    public void addPurchasedColumn(FundsGameData.RewardColumn column) {
        purchasedColumns.add(column.name());
    }

    /**
     * Passing false to contains compares with equals rather than identity, so any string equal to
     * the enum name matches.
     */
    public boolean isColumnPurchased(FundsGameData.RewardColumn column) {
        return purchasedColumns.contains(column.name(), false);
    }
}
