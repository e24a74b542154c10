/*
 * Persists one integer counter through libGDX Json under the key "currentIndex". increment adds
 * one and reset sets it back to zero, and a save without the key loads as zero.
 */
package com.dralevia.zombieoutpost.data.offer;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ChainOfferSaveData implements Json.Serializable {

    private int currentIndex;

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void write(Json json) {
        json.writeValue("currentIndex", currentIndex);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        currentIndex = jsonData.getInt("currentIndex", 0);
    }

    public void increment() {
        currentIndex++;
    }

    public void reset() {
        currentIndex = 0;
    }
}
