/*
 * Pooled request body carrying the game account id of the clan member to kick; requestKickMember
 * fills it, and reset clears the id for reuse.
 */
package com.dralevia.zombieoutpost.clans;

import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class KickClanMemberRequestModel extends ABasicAPIClient.RequestModel {
    static {
        Pooling.DATA_POOL.addPool(KickClanMemberRequestModel::new, KickClanMemberRequestModel.class);
    }

    private String gameAccountId;

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    @Override
    public void reset() {
        super.reset();
        gameAccountId = null;
    }
}
