/*
 * Keeps named progression values as BigNumbers and serializes them through libGDX Json as a flat
 * object that maps each name to its full-number string.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.bignumber.BigNumber;

import java.util.Iterator;

public class QuestRushProgressionData implements Json.Serializable {
    private final ObjectMap<String, BigNumber> progression = new ObjectMap<>();

    @Override
    public void write(Json json) {
        Iterator<ObjectMap.Entry<String, BigNumber>> iterator = progression.entries().iterator();

        while (iterator.hasNext()) {
            ObjectMap.Entry<String, BigNumber> next = iterator.next();

            // Saved as the full number, which read parses back with new BigNumber(String).
            json.writeValue(next.key, next.value.toBigString(0));
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Clearing first stops entries that are absent from the saved data from surviving the
        // read.
        progression.clear();

        for (JsonValue jsonValue = jsonData.child; jsonValue != null; jsonValue = jsonValue.next) {
            String key = jsonValue.name;
            String valueString = jsonValue.asString();

            BigNumber value = new BigNumber(valueString);

            progression.put(key, value);
        }
    }

    /**
     * On the first request for a name, this creates and stores a default BigNumber. It then
     * returns the map's own instance, so changes made through the returned value are what write
     * later saves.
     */
    public BigNumber getProgression(String name) {
        if (!progression.containsKey(name)) {
            BigNumber value = new BigNumber();
            progression.put(name, value);
        }


        return progression.get(name);
    }
}
