/*
 * Leaderboard categories, each carrying a name string; LEVEL's name matches TRADE's request type.
 */
package com.dralevia.zombieoutpost.leaderboard.data;

public enum RealmLeaderboardType {
    LEVEL("globalLevel"),
    POWER("power"),
    CLAN("clan");

    private final String name;

    public String getName() {
        return name;
    }

    RealmLeaderboardType(String name) {
        this.name = name;
    }
}
