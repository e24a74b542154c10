/*
 * An arena leaderboard model whose only addition is supplying pooled detail-response objects to
 * its base class.
 */
package com.dralevia.zombieoutpost.data.arena.leaderboard;

import com.badlogic.gdx.utils.Pools;
import com.dralevia.zombieoutpost.data.leaderboard.ALeaderboardData;

public class ArenaLeaderboardData extends ALeaderboardData<ArenaLeaderboardDetailedResponseData> {

    @Override
    protected ArenaLeaderboardDetailedResponseData obtainDetailedResponseData() {

        ArenaLeaderboardDetailedResponseData detailedResponseData = Pools.obtain(ArenaLeaderboardDetailedResponseData.class);
        // A pooled object may still hold data from an earlier use, so it is cleared before being
        // returned.
        detailedResponseData.reset();

        return detailedResponseData;
    }
}
