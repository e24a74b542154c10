/*
 * Concrete leaderboard whose detailed model comes from the widget pool and is reset before use,
 * which clears any rows left over from the model's previous use.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.dralevia.engine.pooling.Pooling;

public class LeaderboardData extends ALeaderboardData<LeaderboardDetailedResponseDataModel> {
    @Override
    protected LeaderboardDetailedResponseDataModel obtainDetailedResponseData() {
        LeaderboardDetailedResponseDataModel obtain = Pooling.WIDGET_POOL.obtain(LeaderboardDetailedResponseDataModel.class);
        obtain.reset();
        return obtain;
    }
}
