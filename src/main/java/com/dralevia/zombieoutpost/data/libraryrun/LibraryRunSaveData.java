/*
 * Persists the library run win count under the key "w"; when the key is missing it reads back as
 * 0, so a fresh save starts with no wins.
 */
package com.dralevia.zombieoutpost.data.libraryrun;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class LibraryRunSaveData implements Json.Serializable {

    private int winCount;

    public int getWinCount() {
        return winCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    @Override
    public void write(Json json) {
        json.writeValue("w", winCount);
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        winCount = jsonValue.getInt("w", 0);
    }
}
