/*
 * Input for ClanWarResultsDialog: one ClanWarResultWidgetData for the header result and an ordered
 * list of per-day row data. The list is created in the constructor, so a fresh instance never
 * returns a null list.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.utils.Array;

public class ClanWarResultsDialogData {

    private ClanWarResultWidgetData clanWarResultWidgetData;
    private Array<ClanWarResultDayRowWidgetData> clanWarResultDayWidgets;

    public ClanWarResultsDialogData() {
        clanWarResultDayWidgets = new Array<>();
    }

    public ClanWarResultWidgetData getClanWarResultWidgetData() {
        return clanWarResultWidgetData;
    }

    public void setClanWarResultWidgetData(ClanWarResultWidgetData clanWarResultWidgetData) {
        this.clanWarResultWidgetData = clanWarResultWidgetData;
    }

    public Array<ClanWarResultDayRowWidgetData> getClanWarResultDayWidgets() {
        return clanWarResultDayWidgets;
    }

    public void setClanWarResultDayWidgets(Array<ClanWarResultDayRowWidgetData> clanWarResultDayWidgets) {
        this.clanWarResultDayWidgets = clanWarResultDayWidgets;
    }

    /**
     * Clears the existing array in place instead of replacing it. Any caller still holding the
     * array from getClanWarResultDayWidgets sees it emptied as well.
     */
    public void setEmpty() {
        clanWarResultWidgetData = null;
        clanWarResultDayWidgets.clear();
    }

}
