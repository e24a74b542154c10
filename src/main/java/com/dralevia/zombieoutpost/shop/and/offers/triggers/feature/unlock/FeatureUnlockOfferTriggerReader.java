/*
 * Builds feature trigger data from an XML element. The required "name" attribute gives the feature
 * id, and the optional "state" attribute gives the required state, which defaults to "unlocked".
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.feature.unlock;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class FeatureUnlockOfferTriggerReader {

    private static final String NAME_ATTRIBUTE = "name";
    private static final String STATE_ATTRIBUTE = "state";
    private static final String DEFAULT_STATE = "unlocked";

    private FeatureUnlockOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(final XmlReader.Element xml) {
        final String featureId = xml.getAttribute(NAME_ATTRIBUTE, null);
        // A blank name yields null. Trimming is used only for this check, so the stored id keeps
        // any surrounding spaces.
        if (featureId == null || featureId.trim().isEmpty()) {
            return null;
        }

        final String stateRaw = xml.getAttribute(STATE_ATTRIBUTE, DEFAULT_STATE);
        TutorialFeatureManager.FeatureState state = TutorialFeatureManager.FeatureState.fromString(stateRaw);
        // When fromString yields null, the state falls back to UNLOCKED, so an unrecognised value
        // still produces a trigger rather than null.
        if (state == null) {
            state = TutorialFeatureManager.FeatureState.UNLOCKED;
        }

        return new FeatureUnlockOfferTriggerData(featureId, state);
    }
}
