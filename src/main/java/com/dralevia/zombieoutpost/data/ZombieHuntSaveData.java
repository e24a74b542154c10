/*
 * Saves a single win counter under the short JSON key "w"; reading data without that key restores
 * 0.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import lombok.Getter;
import lombok.Setter;

public class ZombieHuntSaveData implements Json.Serializable {

    @Getter @Setter
    private int winCount;

    @Override
    public void write(Json json) {
        json.writeValue("w", winCount);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        winCount = jsonData.getInt("w", 0);
    }
}
