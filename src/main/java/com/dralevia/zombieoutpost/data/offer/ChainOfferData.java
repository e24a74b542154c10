/*
 * Holds an offer's cost, reward payload and value, all read from one JSON node in the constructor;
 * getSku reads through to the cost, and setPlacement writes to the payload.
 */
package com.dralevia.zombieoutpost.data.offer;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.RewardPayload;

public class ChainOfferData {
    private Cost cost;
    private RewardPayload rewardPayload;
    private float value;

    public float getValue() {
        return value;
    }

    public Cost getCost() {
        return cost;
    }

    public RewardPayload getRewardPayload() {
        return rewardPayload;
    }

    public ChainOfferData(JsonValue jsonData) {
        cost = Cost.make(jsonData.get("cost"));
        rewardPayload = new RewardPayload(jsonData.get("payload"));
        // A missing "value" key gives 500, and the int read is widened to float for storage.
        value = jsonData.getInt("value", 500);
    }

    public String getSku() {
        return cost.getSku();
    }

    /**
     * The same string is written as both the payload's origin and its origin type.
     */
    public void setPlacement(String type) {
        rewardPayload.setOrigin(type);
        rewardPayload.setOriginType(type);
    }
}
