/*
 * Holds the war's state string plus the winner's side and guild id, read from a JSON object and
 * cleared by reset for pooling.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarModeStateData implements Pool.Poolable {

    private String state;
    private String winnerSide;
    private String winnerGuildId;

    public void setState(String state) {
        this.state = state;
    }

    public void setWinnerGuildId(String winnerGuildId) {
        this.winnerGuildId = winnerGuildId;
    }

    public void setWinnerSide(String winnerSide) {
        this.winnerSide = winnerSide;
    }

    public String getState() {
        return state;
    }

    public String getWinnerSide() {
        return winnerSide;
    }

    public String getWinnerGuildId() {
        return winnerGuildId;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        // JsonValue.getString is called with a null default, so a missing key leaves each of these
        // fields null.
        state = jsonValue.getString("state", null);
        winnerSide = jsonValue.getString("winnerSide", null);
        winnerGuildId = jsonValue.getString("winnerGuildId", null);
    }

    @Override
    public void reset() {
        state = null;
        winnerSide = null;
        winnerGuildId = null;
    }

}
