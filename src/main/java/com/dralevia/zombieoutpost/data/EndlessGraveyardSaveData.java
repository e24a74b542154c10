/*
 * Stores a single win count, written to JSON under key w and read back as 0 when the key is
 * absent. Lombok supplies the getter and setter.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EndlessGraveyardSaveData implements Json.Serializable {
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
