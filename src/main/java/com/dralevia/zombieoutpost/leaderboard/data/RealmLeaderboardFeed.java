/*
 * Lists the leaderboard feeds, each pairing the board type that shapes its data with a request
 * type string. Both fight feeds share POWER and both clan feeds share CLAN, so they differ only in
 * request type.
 */
package com.dralevia.zombieoutpost.leaderboard.data;

public enum RealmLeaderboardFeed {
    TRADE(RealmLeaderboardType.LEVEL, "globalLevel"),
    FIGHT_SERVER(RealmLeaderboardType.POWER, "power"),
    FIGHT_WORLD(RealmLeaderboardType.POWER, "topPlayersPower"),
    CLAN_SERVER(RealmLeaderboardType.CLAN, "clanServer"),
    CLAN_WORLD(RealmLeaderboardType.CLAN, "clanWorld");

    private final RealmLeaderboardType type;
    private final String requestType;

    public RealmLeaderboardType getType() {
        return type;
    }

    public String getRequestType() {
        return requestType;
    }

    RealmLeaderboardFeed(RealmLeaderboardType type, String requestType) {
        this.type = type;
        this.requestType = requestType;
    }
}
