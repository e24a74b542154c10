/*
 * Holds the three band colors for the pedestal background as hex strings, which the background
 * parses with Color.valueOf, and provides factories for trade, fight and clan palettes. Lombok
 * @Data generates the getters the background reads.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import lombok.Data;

@Data
public class RealmLeaderboardPedestalBackgroundStyle {
    private String firstLaneColor;
    private String secondLaneColor;
    private String thirdLaneColor;

    /**
     * Each factory returns a new instance, so a caller can change its fields without affecting
     * other users; the first lane color fills the top band.
     */
    public static RealmLeaderboardPedestalBackgroundStyle getTradeStyle () {
        RealmLeaderboardPedestalBackgroundStyle style = new RealmLeaderboardPedestalBackgroundStyle();
        style.firstLaneColor = "#5c84dc";
        style.secondLaneColor = "#90b4e8";
        style.thirdLaneColor = "#aedef9";
        return style;
    }

    public static RealmLeaderboardPedestalBackgroundStyle getFightStyle () {
        RealmLeaderboardPedestalBackgroundStyle style = new RealmLeaderboardPedestalBackgroundStyle();
        style.firstLaneColor = "#c05e53";
        style.secondLaneColor = "#e57857";
        style.thirdLaneColor = "#f4a76e";
        return style;
    }

    public static RealmLeaderboardPedestalBackgroundStyle getClanStyle () {
        RealmLeaderboardPedestalBackgroundStyle style = new RealmLeaderboardPedestalBackgroundStyle();
        style.firstLaneColor = "#5c7170";
        style.secondLaneColor = "#5c8e8f";
        style.thirdLaneColor = "#4aafaf";
        return style;
    }
}
