/*
 * Describes a trigger that is met when a named tutorial feature is in a required state. isMet
 * fetches TutorialFeatureManager from API on every call, so the answer reflects the feature's
 * current state and not a value captured at parse time.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.feature.unlock;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class FeatureUnlockOfferTriggerData extends AOfferTriggerData {

    private final String featureId;
    private final TutorialFeatureManager.FeatureState requiredState;

    public String getFeatureId() {
        return this.featureId;
    }

    public TutorialFeatureManager.FeatureState getRequiredState() {
        return this.requiredState;
    }

    public FeatureUnlockOfferTriggerData(final String featureId,
                                         final TutorialFeatureManager.FeatureState requiredState) {
        super();
        this.featureId = featureId;
        this.requiredState = requiredState;
    }

    /**
     * Returns false, rather than throwing, for an empty or null id, an absent manager, or an
     * unknown feature. Only an exact match on the state returns true; a feature in any other state
     * does not satisfy the trigger.
     */
    public boolean isMet() {
        if (this.featureId == null || this.featureId.isEmpty()) {
            return false;
        }

        final TutorialFeatureManager tutorialManager = API.get(TutorialFeatureManager.class);
        if (tutorialManager == null) {
            return false;
        }

        final AbstractFeature feature = tutorialManager.getFeature(this.featureId);
        if (feature == null) {
            return false;
        }

        return feature.getState() == this.requiredState;
    }
}
