/*
 * Holds the saved state of one zombie pass: level, progress, pro and premium flags, per-level
 * reward claims, quest progress and completion sets, and a special reward. Lombok @Data generates
 * the accessors, and setEmpty starts the next pass while keeping quest data.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.data.SerializableObjectMap;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import lombok.Data;

@Deprecated
@Data
public class ZombiePassSaveData {
    private long lastQuestResetTime;
    private int zombiePassLevel = 1;
    private int zombiePassId = 1;
    private int currentProgress;
    private boolean pro;
    private boolean premium;

    /**
     * Neither this nor decrementLevel checks bounds on the level.
     */
    public void incrementLevel() {
        zombiePassLevel++;
    }
    public void decrementLevel() {
        zombiePassLevel--;
    }

    private Array<SerializableObjectMap<ZombiePassGameData.RewardType, Boolean>> rewardClaims = new Array<>();

    private ObjectFloatMap<String> currentActiveQuestsStateMap = new ObjectFloatMap<>();

    private ObjectSet<String> nonClaimedCompletedQuests = new ObjectSet<>();
    private ObjectSet<String> claimedCompletedQuests = new ObjectSet<>();

    private ARewardPayload currentSpecialReward;

    /**
     * Starts the next pass: the id advances by one (1 becomes 2), level returns to 1 and claims
     * are cleared, but quest state, lastQuestResetTime and currentSpecialReward keep their values.
     */
    public void setEmpty() {
        this.zombiePassLevel = 1;
        this.currentProgress = 0;
        this.zombiePassId++;
        this.pro = false;
        this.premium = false;
        this.rewardClaims.clear();
    }
}
