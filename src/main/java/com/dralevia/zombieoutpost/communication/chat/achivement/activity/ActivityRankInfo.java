/*
 * Holds a player's place, loaded from a JSON value that is itself the number rather than an
 * object.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activity;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ActivityRankInfo extends ADataModel {

    /**
     * Stays 0 until a numeric rank is loaded.
     */
    private int place = 0;

    public ActivityRankInfo() {

    }

    public int getPlace() {
        return place;
    }

    @Override
    public void load(JsonValue jsonData) {
        try {
            // The value itself is the rank, so "rank": 3 or "rank": "3" both give place 3.
            place = jsonData.asInt();
        } catch (Exception ignored) {
            // a non-numeric rank keeps the previous place
        }

    }
}
