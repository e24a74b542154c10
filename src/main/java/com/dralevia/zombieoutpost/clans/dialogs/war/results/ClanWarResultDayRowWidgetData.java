/*
 * Plain state for one ClanWarResultDayRowWidget row: the winner, MVP avatar details, day number,
 * the day's state flags and an optional click handler.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

public class ClanWarResultDayRowWidgetData {
    private int winningPoints;
    private String winningClanName;
    private String userId;
    private String avatarName;
    private String frameName;

    private int day;
    /**
     * The row widget reads passedDay before currentDay; with both false the day is drawn as
     * upcoming, and draw is only consulted for a passed day.
     */
    private boolean passedDay;
    private boolean currentDay;
    private boolean draw;

    /**
     * May be null; the row then disables its day button.
     */
    private Runnable onDayClick;

    //region getters && setter
    public int getWinningPoints() {
        return winningPoints;
    }

    public void setWinningPoints(int winningPoints) {
        this.winningPoints = winningPoints;
    }

    public String getWinningClanName() {
        return winningClanName;
    }

    public void setWinningClanName(String winningClanName) {
        this.winningClanName = winningClanName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isPassedDay() {
        return passedDay;
    }

    public void setPassedDay(boolean passedDay) {
        this.passedDay = passedDay;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public Runnable getOnDayClick() {
        return onDayClick;
    }

    public void setOnDayClick(Runnable onDayClick) {
        this.onDayClick = onDayClick;
    }
    //endregion

    public void setEmpty() {
        this.winningPoints = 0;
        this.winningClanName = "";
        this.userId = "";
        this.avatarName = "";
        this.frameName = "";
        this.day = 0;
        this.passedDay = false;
        this.currentDay = false;
        this.draw = false;
        this.onDayClick = null;
    }
}
