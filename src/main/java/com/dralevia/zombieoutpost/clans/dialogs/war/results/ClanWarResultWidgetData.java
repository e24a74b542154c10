/*
 * Mutable holder for the two sides of one clan war result: display data for the self side and the
 * opponent side, plus a score for each. ClanWarResultsDialog passes it to its result widget, and
 * setEmpty resets it for reuse.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

public class ClanWarResultWidgetData {

    private SingleClanWarResultWidget.Data selfData;
    private SingleClanWarResultWidget.Data opponentData;
    private int selfScore;
    private int opponentScore;

    public ClanWarResultWidgetData() {
    }

    public SingleClanWarResultWidget.Data getSelfData() {
        return selfData;
    }

    public void setSelfData(SingleClanWarResultWidget.Data selfData) {
        this.selfData = selfData;
    }

    public SingleClanWarResultWidget.Data getOpponentData() {
        return opponentData;
    }

    public void setOpponentData(SingleClanWarResultWidget.Data opponentData) {
        this.opponentData = opponentData;
    }

    public int getSelfScore() {
        return selfScore;
    }

    public void setSelfScore(int selfScore) {
        this.selfScore = selfScore;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public void setOpponentScore(int opponentScore) {
        this.opponentScore = opponentScore;
    }

    /**
     * Resets both sides to null and both scores to zero, so a reused instance keeps nothing from
     * an earlier result. Readers of the side data must expect null afterwards.
     */
    public void setEmpty() {
        selfData = null;
        opponentData = null;
        selfScore = 0;
        opponentScore = 0;
    }
}
