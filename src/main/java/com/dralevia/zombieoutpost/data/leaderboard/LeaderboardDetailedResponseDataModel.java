/*
 * Concrete detailed model holding LeaderboardPlayerData rows; its static block registers a factory
 * with the widget pool when the class initializes, so the pool can create instances of it.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.dralevia.engine.pooling.Pooling;

public class LeaderboardDetailedResponseDataModel extends ALeaderboardDetailedResponseDataModel<LeaderboardPlayerData, LeaderboardDetailedResponseDataModel> {

    static {
        Pooling.WIDGET_POOL.addPool(LeaderboardDetailedResponseDataModel::new, LeaderboardDetailedResponseDataModel.class);
    }

    @Override
    public Class<LeaderboardPlayerData> getDataClass() {
        return LeaderboardPlayerData.class;
    }
}
