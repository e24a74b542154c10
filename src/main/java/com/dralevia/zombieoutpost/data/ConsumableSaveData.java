/*
 * Saves a consumable's item name and count to JSON under the short keys n and c. On read a missing
 * count becomes 0, while a missing name makes getString throw.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import lombok.Data;

@Data
public class ConsumableSaveData implements Json.Serializable {
    String itemName;
    int count;

    @Override
    public void write(Json json) {
        json.writeValue("n", itemName);
        json.writeValue("c", count);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        itemName = jsonData.getString("n");
        count = jsonData.getInt("c", 0);

    }
}
