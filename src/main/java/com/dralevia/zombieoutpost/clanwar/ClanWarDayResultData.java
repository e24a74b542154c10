/*
 * Holds one day's result: the day number, the winning clan, the awarded clan points and an
 * optional MVP. winnerClan is a final object that is reloaded in place. mvp is created fresh only
 * when the "mvp" key holds a non-null value, so getMvp returns null for a day without one.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarDayResultData implements Pool.Poolable {

    private int day;
    private final ClanWarWinnerClanData winnerClan = new ClanWarWinnerClanData();
    private int awardedClanPoints;
    private ClanWarDayResultMvpData mvp;

    public void setAwardedClanPoints(int awardedClanPoints) {
        this.awardedClanPoints = awardedClanPoints;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMvp(ClanWarDayResultMvpData mvp) {
        this.mvp = mvp;
    }

    public int getDay() {
        return day;
    }

    public ClanWarWinnerClanData getWinnerClan() {
        return winnerClan;
    }

    public int getAwardedClanPoints() {
        return awardedClanPoints;
    }

    public ClanWarDayResultMvpData getMvp() {
        return mvp;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        // A missing numeric key defaults to 0, so a day of 0 can mean either an explicit 0 or an
        // absent field.
        day = jsonValue.getInt("day", 0);
        winnerClan.load(jsonValue.get("winnerClan"));
        awardedClanPoints = jsonValue.getInt("awardedClanPoints", 0);

        JsonValue mvpValue = jsonValue.get("mvp");
        if (mvpValue != null && !mvpValue.isNull()) {
            mvp = new ClanWarDayResultMvpData();
            mvp.load(mvpValue);
        }
    }

    @Override
    public void reset() {
        day = 0;
        winnerClan.reset();
        awardedClanPoints = 0;
        // mvp is set to null rather than reset because it is optional, and a later load may not
        // supply one.
        mvp = null;
    }

}
