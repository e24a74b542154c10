/*
 * Fetches player leaderboards for trade and fight feeds from the user data service. It builds a
 * GET path from the feed's request type and a row limit, then hands a pooled
 * FightTradeRealmLeaderboardData and the callback to the inherited basicAPIRequest.
 */
package com.dralevia.zombieoutpost.leaderboard.managers;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.leaderboard.data.FightTradeRealmLeaderboardData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealmLeaderboardDataClient extends ABasicAPIClient{
    private static final Logger log = LoggerFactory.getLogger(RealmLeaderboardDataClient.class);

    public void getLeaderboardData(RealmLeaderboardFeed realmLeaderboardType, int limit, APICallback<FightTradeRealmLeaderboardData> callback) {
        FightTradeRealmLeaderboardData cachedObject = Pooling.DATA_POOL.obtain(FightTradeRealmLeaderboardData.class);

        // For a request type T and limit 20 the path is "leaderboard/T?limit=20". Every feed is
        // accepted here, with no leading slash, unlike the clan client's paths.
        String requestFeedPostFix = "leaderboard/" + realmLeaderboardType.getRequestType() + "?limit=" + limit;

        basicAPIRequest(requestFeedPostFix, "GET", null, cachedObject, callback, true);
    }

    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getUserDataServiceUrl();
    }
}
