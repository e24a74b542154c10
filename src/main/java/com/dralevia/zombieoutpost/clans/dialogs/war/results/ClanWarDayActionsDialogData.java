/*
 * Holds the input for the day-actions dialog: the day number, both clans' flag data and points,
 * and the list of pooled row data. setEmpty returns every row data entry to Pooling.DATA_POOL and
 * clears the list, so those entries must not be used once it has run.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanFlagData;

public class ClanWarDayActionsDialogData {
    private int day;
    private ClanFlagData selfFlagData;
    private ClanFlagData opponentFlagData;
    private String selfPoints;
    private String opponentPoints;

    /**
     * Created eagerly so the dialog's loop can read its size without a null check, unless the
     * setter is later given null.
     */
    private Array<ClanWarDayActionsDialog.ClanWarDayActionRowWidgetData> dayActionRowWidgetsData = new Array<>();


    //region getters & setters
    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public ClanFlagData getSelfFlagData() {
        return selfFlagData;
    }

    public void setSelfFlagData(ClanFlagData selfFlagData) {
        this.selfFlagData = selfFlagData;
    }

    public ClanFlagData getOpponentFlagData() {
        return opponentFlagData;
    }

    public void setOpponentFlagData(ClanFlagData opponentFlagData) {
        this.opponentFlagData = opponentFlagData;
    }

    public String getSelfPoints() {
        return selfPoints;
    }

    public void setSelfPoints(String selfPoints) {
        this.selfPoints = selfPoints;
    }

    public String getOpponentPoints() {
        return opponentPoints;
    }

    public void setOpponentPoints(String opponentPoints) {
        this.opponentPoints = opponentPoints;
    }

    public Array<ClanWarDayActionsDialog.ClanWarDayActionRowWidgetData> getDayActionRowWidgetsData() {
        return dayActionRowWidgetsData;
    }

    public void setDayActionRowWidgetsData(Array<ClanWarDayActionsDialog.ClanWarDayActionRowWidgetData> dayActionRowWidgetsData) {
        // Swapping the array means setEmpty frees the entries of the new array, not those of the
        // old one.
        this.dayActionRowWidgetsData = dayActionRowWidgetsData;
    }
    //endregion

    public void setEmpty() {
        this.day = 0;
        this.selfFlagData = null;
        this.opponentFlagData = null;
        this.selfPoints = null;
        this.opponentPoints = null;

        // Each entry goes back to the pool before the list is emptied; clear then drops the
        // references.
        for (int i = 0; i < dayActionRowWidgetsData.size; i++) {
            ClanWarDayActionsDialog.ClanWarDayActionRowWidgetData dayActionRowWidgetData = dayActionRowWidgetsData.get(i);
            Pooling.DATA_POOL.free(dayActionRowWidgetData);
        }

        dayActionRowWidgetsData.clear();
    }
}
