/*
 * Bundles the daily and weekly ranking lists with the clan name and tag for a ranking dialog. Both
 * lists are final and created once, so their getters never return null. setFrom copies the other
 * instance's strings and deep-copies both lists. setEmpty resets the strings to "" and returns the
 * list entries to the pool.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

public class ClanRankingDialogData {

    private final ClanRankingContentData dailyData = new ClanRankingContentData();
    private final ClanRankingContentData weeklyData = new ClanRankingContentData();
    /**
     * Both strings default to ""; the setters accept null, which the dialogs' title code handles.
     */
    private String clanName = "";
    private String tag = "";

    public ClanRankingDialogData() {
    }

    public ClanRankingContentData getDailyData() {
        return dailyData;
    }

    public ClanRankingContentData getWeeklyData() {
        return weeklyData;
    }

    public String getClanName() {
        return clanName;
    }

    public void setClanName(String clanName) {
        this.clanName = clanName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFrom(ClanRankingDialogData data) {
        setEmpty();
        if(data == null || data == this) return;

        clanName = data.getClanName();
        tag = data.getTag();
        dailyData.setFrom(data.getDailyData());
        weeklyData.setFrom(data.getWeeklyData());
    }

    public void setEmpty() {
        dailyData.setEmpty();
        weeklyData.setEmpty();
        clanName = "";
        tag = "";
    }
}
