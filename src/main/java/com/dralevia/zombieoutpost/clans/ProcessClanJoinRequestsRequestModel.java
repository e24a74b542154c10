/*
 * Pooled request payload that carries a list of game account ids. Callers fill the list through
 * its getter, and reset empties it so a reused instance starts with no ids.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class ProcessClanJoinRequestsRequestModel extends ABasicAPIClient.RequestModel {

    static {
        Pooling.DATA_POOL.addPool(ProcessClanJoinRequestsRequestModel::new, ProcessClanJoinRequestsRequestModel.class);
    }

    private final Array<String> gameAccountIds = new Array<>();

    public Array<String> getGameAccountIds() {
        return gameAccountIds;
    }

    @Override
    public void reset() {
        super.reset();
        gameAccountIds.clear();
    }
}
