/*
 * Activity for finishing in the top three of a rush event. It carries the place, the rush view id
 * and a reward string, and serializes them under camelCase keys.
 */
package com.dralevia.zombieoutpost.communication.activity.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.activity.GameActivityModel;
import com.dralevia.zombieoutpost.communication.activity.GameActivityType;

public class TopThreeRushActivityModel extends GameActivityModel {

    private int place;
    private String rushViewId;
    private String rewardString;

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getRushViewId() {
        return rushViewId;
    }

    public void setRushViewId(String rushViewId) {
        this.rushViewId = rushViewId;
    }

    public String getRewardString() {
        return rewardString;
    }

    public void setRewardString(String rewardString) {
        this.rewardString = rewardString;
    }

    @Override
    public GameActivityType getActivityType() {
        return GameActivityType.TOP_3_IN_RUSH;
    }

    @Override
    public void load(JsonValue jsonData) {
        // Each of the three keys is required, because getInt and getString are called without
        // defaults and throw if the key is absent.
        place = jsonData.getInt("place");
        rushViewId = jsonData.getString("viewId");
        rewardString = jsonData.getString("placeRewards");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        // Unlike LevelPassActivityModel, the number is written as a JSON number, for example 2
        // rather than "2".
        json.writeValue("place", place);
        json.writeValue("viewId", rushViewId);
        // The reward string is passed through as is; this class does not parse it.
        json.writeValue("placeRewards", rewardString);
    }
}
