/*
 * Holds a player's level and last login time for a realm, read from JSON or filled with random
 * values by makeTest.
 */
package com.dralevia.engine.realm;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class PlayerRealmDataModel extends ADataModel {

    private int level;
    private long recentLoggedInTime;

    public int getLevel() {
        return level;
    }

    public long getRecentLoggedInTime() {
        return recentLoggedInTime;
    }

    public static PlayerRealmDataModel makeTest() {
        PlayerRealmDataModel dataModel = new PlayerRealmDataModel();

        dataModel.level = MathUtils.random(1, 100);
        // MathUtils.random(int) returns 0 to 1,000,000,000 inclusive, so the login time falls up
        // to about 11.6 days in the past.
        dataModel.recentLoggedInTime = System.currentTimeMillis() - MathUtils.random(1*1000*1000*1000);

        return dataModel;
    }

    @Override
    public void load(JsonValue data) {
        // Both keys are read without defaults, so they must be present in the JSON.
        this.level = data.getInt("level");
        this.recentLoggedInTime = data.getLong("recentLoggedInTime");

    }
}
