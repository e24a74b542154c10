/*
 * Immutable pairing of a progress threshold with the reward payload tied to it, both set once in
 * the constructor and exposed through getters.
 */
package com.dralevia.zombieoutpost.data.game;

import com.dralevia.engine.data.shop.RewardPayload;

public class RequiredProgressPayloadData {
    private final int requiredProgress;
    private final RewardPayload payload;

    public int getRequiredProgress() {
        return requiredProgress;
    }

    public RewardPayload getPayload() {
        return payload;
    }

    public RequiredProgressPayloadData(int requiredProgress, RewardPayload payload) {
        this.requiredProgress = requiredProgress;
        this.payload = payload;
    }
}
