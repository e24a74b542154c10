/*
 * Holds one ranking list and an optional own-player entry as pooled ClanRankingPlayerWidgetData
 * objects. Rows are added only as copies obtained from the pool, and setFrom deep-copies another
 * instance. setEmpty returns every entry this instance holds to Pooling.DATA_POOL, so the instance
 * owns its entries.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;

public class ClanRankingContentData {

    private final Array<ClanRankingPlayerWidgetData> rankingPlayerWidgetsData = new Array<>();
    /**
     * setOwnPlayerWidgetData stores this reference as given, but setEmpty frees it to the pool, so
     * passing an object there hands it over.
     */
    private ClanRankingPlayerWidgetData ownPlayerWidgetData;

    public ClanRankingContentData() {
    }

    public Array<ClanRankingPlayerWidgetData> getRankingPlayerWidgetsData() {
        return rankingPlayerWidgetsData;
    }

    public ClanRankingPlayerWidgetData getOwnPlayerWidgetData() {
        return ownPlayerWidgetData;
    }

    public void setOwnPlayerWidgetData(ClanRankingPlayerWidgetData widgetData) {
        this.ownPlayerWidgetData = widgetData;
    }

    /**
     * Copies the argument rather than storing it, so the caller keeps its own object; a null
     * argument is ignored.
     */
    public void addRowFrom(ClanRankingPlayerWidgetData data) {
        if(data == null) return;

        ClanRankingPlayerWidgetData clone = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
        clone.setFrom(data);
        rankingPlayerWidgetsData.add(clone);
    }

    public void setFrom(ClanRankingContentData data) {
        // The self check matters because setEmpty would otherwise free and clear the source rows
        // before they could be copied.
        if(data == null || data == this) return;
        setEmpty();
        Array<ClanRankingPlayerWidgetData> dataWidgetsData = data.getRankingPlayerWidgetsData();
        for (int i = 0; i < dataWidgetsData.size; i++) {
            ClanRankingPlayerWidgetData widgetData = dataWidgetsData.get(i);
            if(widgetData == null) continue;
            addRowFrom(widgetData);
        }

        ClanRankingPlayerWidgetData otherOwnWidgetData = data.getOwnPlayerWidgetData();
        if(otherOwnWidgetData == null) return;

        ClanRankingPlayerWidgetData ownWidgetData = Pooling.DATA_POOL.obtain(ClanRankingPlayerWidgetData.class);
        ownWidgetData.setFrom(otherOwnWidgetData);
        this.ownPlayerWidgetData = ownWidgetData;
    }

    /**
     * setFrom calls this before copying, so old entries go back to the pool instead of piling up.
     */
    public void setEmpty() {

        for (int i = 0; i < rankingPlayerWidgetsData.size; i++) {
            ClanRankingPlayerWidgetData widgetData = rankingPlayerWidgetsData.get(i);
            if(widgetData == null) continue;
            Pooling.DATA_POOL.free(widgetData);
        }
        rankingPlayerWidgetsData.clear();

        if(ownPlayerWidgetData != null) {
            Pooling.DATA_POOL.free(ownPlayerWidgetData);
            ownPlayerWidgetData = null;
        }
    }
}
