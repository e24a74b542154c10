/*
 * Maps an arena finishing place to a reward tier that carries display colors, a place label and a
 * rarity. It also looks up that tier's payload in the game's arena reward tables. fromArenaPlace
 * picks the tier, and the count methods then size its reward parts from an integer argument.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.ArenaRewardsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public enum ArenaRewardCategory {
    TOP_1(ColorLibrary.LIGHT_ORANGE.getColor(), "1", Color.valueOf("#b56b22"), Rarity.EPIC),
    TOP_2_3(ColorLibrary.DARK_BLUE.getColor(), "2-3", Color.valueOf("#f4e7de"), Rarity.RARE),
    TOP_4_8(ColorLibrary.DARK_LIME_GREEN.getColor(), "4-8", Color.valueOf("#f4e7de"), Rarity.COMMON),
    TOP_9_25(ColorLibrary.DARK_LIME_GREEN.getColor(), "9-25", Color.valueOf("#f4e7de"), Rarity.COMMON),
    TOP_25_50(ColorLibrary.DARK_LIME_GREEN.getColor(), "25-50", Color.valueOf("#f4e7de"), Rarity.COMMON),
    TOP_50_100(ColorLibrary.DARK_LIME_GREEN.getColor(), "50-100", Color.valueOf("#f4e7de"), Rarity.COMMON),
    ;

    final Color bgColor;

    private String desc;
    private Color descColor;
    private Rarity rarity;

    public Color getBgColor() {
        return bgColor;
    }

    public String getDesc() {
        return desc;
    }

    public Color getDescColor() {
        return descColor;
    }

    public Rarity getRarity() {
        return rarity;
    }

    ArenaRewardCategory(Color bgColor, String desc, Color descColor, Rarity rarity) {
        this.bgColor = bgColor;
        this.desc = desc;
        this.descColor = descColor;
        this.rarity = rarity;
    }


    /**
     * Places 1 to 100 fall into consecutive ranges: TOP_25_50 covers 26 to 50, so place 50 gives
     * TOP_25_50 and place 51 gives TOP_50_100. Zero, negative places and places above 100 return
     * null, so callers must handle that.
     */
    public static ArenaRewardCategory fromArenaPlace(int arenaPlace) {
        if(arenaPlace == 1) return TOP_1;
        if(arenaPlace >= 2 && arenaPlace <= 3 ) return TOP_2_3;
        if(arenaPlace >= 4 && arenaPlace <= 8 ) return TOP_4_8;
        if(arenaPlace >= 9 && arenaPlace <= 25 ) return TOP_9_25;
        if(arenaPlace >= 26 && arenaPlace <= 50 ) return TOP_25_50;
        if(arenaPlace >= 51 && arenaPlace <= 100 ) return TOP_50_100;

        return null;
    }

    /**
     * Daily reads the daily table, while Seasonal, League and any other type read the season
     * table. indexToShow keys the outer map and ordinal() indexes the inner array, so constant
     * order must match payload order; for example, TOP_4_8 reads the third entry.
     */
    public RewardPayload getPayloadsArray(ArenaRewardType type, int indexToShow) {
        ArenaRewardsData arenaRewardsData = GameData.get().getArenaRewardsData();

        IntMap<Array<RewardPayload>> arenaSeasonRewards = arenaRewardsData.getArenaSeasonRewards();

        switch (type) {
            case Daily:
                arenaSeasonRewards = arenaRewardsData.getArenaDailyRewards();
                break;
            case Seasonal:
                arenaSeasonRewards = arenaRewardsData.getArenaSeasonRewards();
                break;
            case League:
            default:
                break;
        }

        return arenaSeasonRewards.get(indexToShow).get(ordinal());
    }

    /**
     * The result is 2 by default; only TOP_1 with an argument of 3 or more gets 3, so TOP_2_3 with
     * 5 still gives 2.
     */
    public int getMisCount(int invidualArenaReward) {
        int out = 2;
        if(invidualArenaReward >= 3 && this == TOP_1) {
            out = 3;
        }

        return out;
    }

    /**
     * TOP_9_25 and later give 0, TOP_4_8 gives 1 and TOP_1 gives 2. Only TOP_2_3 reaches the final
     * check, getting 2 when the argument is at least 3 and otherwise 1.
     */
    public int getSecondaryCount(int invidualArenaReward) {
        if(ordinal() >= TOP_9_25.ordinal()) {
            return 0;
        }
        if(this == TOP_4_8) {
            return 1;
        }
        if(this == TOP_1) {
            return 2;
        }

        if(invidualArenaReward >= 3) {
            return 2;
        }
        return 1;
    }

    /**
     * Depends only on the tier: 1 for TOP_1 and TOP_2_3, and 0 for every lower tier.
     */
    public int getMainCount(int invidualArenaReward) {
        if(ordinal() < TOP_4_8.ordinal()) {
            return 1;
        }
        return 0;
    }
}
