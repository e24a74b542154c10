/*
 * Groups the four colors for a leaderboard row: the rank widget, its background, the row
 * background and the progress segment. It offers a neutral default plus own-row variants for
 * trade, fight and clan. Lombok @Data generates the setters the variants use.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import lombok.Data;

@Data
public class RealmLeaderboardRowStyle {
    private Color rankWidgetColor;
    private Color rankWidgetBackgroundColor;
    private Color backgroundColor;
    private Color progressSegmentColor;

    /**
     * Every call builds a new instance with fresh Color objects, so a caller can change the
     * returned colors without altering another row's style.
     */
    public static RealmLeaderboardRowStyle defaultRowStyle () {
        RealmLeaderboardRowStyle style = new RealmLeaderboardRowStyle();
        style.rankWidgetColor = Color.valueOf("#937f74");
        style.rankWidgetBackgroundColor = Color.valueOf("#bdada2");
        style.backgroundColor = Color.valueOf("#f4e7de");
        style.progressSegmentColor = Color.valueOf("#dccbc1");
        return style;
    }

    public static RealmLeaderboardRowStyle tradeOwnRowStyle () {
        // Starts from the default and then overwrites all four colors, so no default value
        // survives; a field added to the class later would keep its default here unless it is also
        // set.
        RealmLeaderboardRowStyle style = defaultRowStyle();
        // The row background matches the trade background's second lane color, and the rank
        // background matches its first lane color.
        style.setBackgroundColor(Color.valueOf("#90b4e8"));
        style.setRankWidgetBackgroundColor(Color.valueOf("#5c84dc"));
        style.setRankWidgetColor(Color.valueOf("#90b4e8"));
        style.setProgressSegmentColor(Color.valueOf("#759be3"));
        return style;
    }

    public static RealmLeaderboardRowStyle fightOwnRowStyle () {
        RealmLeaderboardRowStyle style = defaultRowStyle();
        style.setBackgroundColor(Color.valueOf("#f08d56"));
        // The rank background matches the fight background's first lane color.
        style.setRankWidgetBackgroundColor(Color.valueOf("#c05e53"));
        style.setRankWidgetColor(Color.valueOf("#f08d56"));
        style.setProgressSegmentColor(Color.valueOf("#e47756"));
        return style;
    }

    public static RealmLeaderboardRowStyle clanOwnRowStyle () {
        RealmLeaderboardRowStyle style = defaultRowStyle();
        style.setBackgroundColor(Color.valueOf("#49afaf"));
        style.setRankWidgetBackgroundColor(Color.valueOf("#5c8e8e"));
        style.setRankWidgetColor(Color.valueOf("#5c7070"));
        style.setProgressSegmentColor(Color.valueOf("#5c8e8e"));
        return style;
    }
}
