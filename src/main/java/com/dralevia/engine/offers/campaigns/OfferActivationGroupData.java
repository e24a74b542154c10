/*
 * Immutable holder that pairs an activation group id with its list of trigger definitions; the
 * list reference is stored exactly as passed in.
 */
package com.dralevia.engine.offers.campaigns;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class OfferActivationGroupData {

    private final String id;
    private final Array<AOfferTriggerData> activations;

    public String getId() {
        return id;
    }

    public Array<AOfferTriggerData> getActivations() {
        return activations;
    }

    public OfferActivationGroupData(String id, Array<AOfferTriggerData> activations) {
        this.id = id;
        this.activations = activations;
    }

}
