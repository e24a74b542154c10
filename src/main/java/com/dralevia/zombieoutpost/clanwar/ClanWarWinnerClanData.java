/*
 * Holds the nullable name read from a war day's JSON; instances are poolable, so reset clears the
 * name and load starts from that cleared state before reading.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

/**
 * The clan that won a war day. load always calls reset first; a null or absent name means the day
 * was a draw.
 */
public class ClanWarWinnerClanData implements Pool.Poolable {

    private String name;

    public String getName() {
        return name;
    }

    public void load(JsonValue jsonValue) {
        reset();
        // A missing node and a JSON null both return here, leaving name null.
        if (jsonValue == null || jsonValue.isNull()) return;

        name = ClanWarJsonUtils.getString(jsonValue, "name");
    }

    @Override
    public void reset() {
        name = null;
    }
}
