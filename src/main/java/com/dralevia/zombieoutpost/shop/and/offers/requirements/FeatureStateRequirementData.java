/*
 * Checks that a tutorial feature, looked up by id from the TutorialFeatureManager service on each
 * call, is in exactly the required state. A feature that is not registered, or that reports a null
 * state, makes the requirement fail and logs an error. A wrong feature name therefore shows up on
 * every evaluation rather than when the XML is read.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureStateRequirementData extends AOfferRequirementData {

    private static final Logger log = LoggerFactory.getLogger(FeatureStateRequirementData.class);

    private final String featureId;
    private final TutorialFeatureManager.FeatureState requiredState;

    public String getFeatureId() {
        return featureId;
    }

    public TutorialFeatureManager.FeatureState getRequiredState() {
        return requiredState;
    }

    public FeatureStateRequirementData(String featureId, TutorialFeatureManager.FeatureState requiredState) {
        this.featureId = featureId;
        this.requiredState = requiredState;
    }

    @Override
    public boolean isMet() {
        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
        AbstractFeature feature = featureManager.getFeature(featureId);

        if (feature == null) {
            log.error("Feature '{}' is not registered.", featureId);
            return false;
        }

        TutorialFeatureManager.FeatureState currentState = feature.getState();
        if (currentState == null) {
            log.error("Feature '{}' state is null.", featureId);
            return false;
        }

        // Identity comparison on the enum: only the exact required state passes.
        return currentState == requiredState;
    }
}
