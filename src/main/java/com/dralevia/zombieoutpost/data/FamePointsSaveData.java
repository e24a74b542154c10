/*
 * Tracks fame point progress: the season the cycle started in, the highest claimed reward index,
 * and maps and sets of quest state. Claiming grants a reward from game data and advances the
 * index. Starting a new cycle clears the fame point balance, resets the index and saves, then
 * records the new season index.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RequiredProgressPayloadData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import lombok.Getter;

@Getter
public class FamePointsSaveData {
    private int startSeasonIndex = 0;

    /**
     * -1 means nothing has been claimed yet; index 0 is the first reward.
     */
    private int lastClaimedRewardIndex = -1;
    private final ObjectFloatMap<String> questStateMap = new ObjectFloatMap<>();
    private final ObjectSet<String> nonClaimedCompletedQuests = new ObjectSet<>();
    private final ObjectSet<String> claimedCompletedQuests = new ObjectSet<>();
    private final ObjectIntMap<String> questStreakData = new ObjectIntMap<>();

    public void claimFamePointReward(int index, boolean isPremiumFlow) {
        RequiredProgressPayloadData requiredProgressPayloadData = GameData.get().getFamePointRewardData().getRewards().get(index);
        RewardPayload payload = requiredProgressPayloadData.getPayload();
        payload.setOrigin("fame_quest");
        payload.setOriginType("reward");
        // Max stops the index moving backwards when an earlier reward is claimed later: claiming 2
        // and then 1 leaves 2.
        lastClaimedRewardIndex = Math.max(index, lastClaimedRewardIndex);
        API.get(TransactionManager.class).grantReward(payload, null, isPremiumFlow);
    }

    public void resetFamePointsRewardsData() {
        API.get(SaveData.class).get().getMissionsData().getBank().resetAmount(CustomCurrency.FAME_POINTS);
        lastClaimedRewardIndex = -1;
        API.get(SaveData.class).save();
    }

    public void resetAndStartNewCycle(int targetSeasonIndex) {
        resetFamePointsRewardsData();
        startSeasonIndex = targetSeasonIndex;
    }
}
