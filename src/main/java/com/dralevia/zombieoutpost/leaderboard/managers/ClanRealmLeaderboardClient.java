/*
 * Fetches clan leaderboard rankings from the clan service. The feed picks either the global or the
 * namespace guild path, and the row count is appended as a limit query parameter. The request, a
 * GET against the base URL from getAPIBaseURL, goes through the inherited basicAPIRequest with a
 * ClanLeaderboardData from the data pool and the caller's callback.
 */
package com.dralevia.zombieoutpost.leaderboard.managers;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.leaderboard.data.ClanLeaderboardData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanRealmLeaderboardClient extends ABasicAPIClient{

    private static final Logger log = LoggerFactory.getLogger(ClanRealmLeaderboardClient.class);

    public void getClanLeaderboardData(RealmLeaderboardFeed feed, int limit, APICallback<ClanLeaderboardData> callback) {
        // A pooled ClanLeaderboardData is passed to basicAPIRequest as the object the response is
        // read into.
        ClanLeaderboardData cachedObject = Pooling.DATA_POOL.obtain(ClanLeaderboardData.class);

        String requestFeedPostFix;
        switch (feed) {
            case CLAN_WORLD -> requestFeedPostFix = "/leaderboards/guilds/global?limit=" + limit;
            case CLAN_SERVER -> requestFeedPostFix = "/leaderboards/guilds/namespace?limit=" + limit;
            // Any feed other than the two clan feeds is logged and reported through the callback
            // as (null, true), so the caller treats it as an error; a null callback is skipped.
            default -> {
                log.error("Invalid clan leaderboard feed: {}", feed);
                if (callback != null) {
                    callback.handle(null, true);
                }
                return;
            }
        }

        basicAPIRequest(requestFeedPostFix, "GET", null, cachedObject, callback, true);
    }

    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getClanServiceUrl();
    }
}
