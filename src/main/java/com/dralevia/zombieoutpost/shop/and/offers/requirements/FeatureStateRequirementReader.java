/*
 * Builds FeatureStateRequirementData from the name and state attributes of an element. A missing
 * or blank name yields null without logging. The state text is converted by
 * FeatureState.fromString and replaced by UNLOCKED when that returns null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

public final class FeatureStateRequirementReader {

    private static final String NAME_ATTRIBUTE = "name";
    private static final String STATE_ATTRIBUTE = "state";
    private static final String DEFAULT_STATE = "unlocked";

    private FeatureStateRequirementReader() {
    }

    public static AOfferRequirementData parse(XmlReader.Element element) {
        // The name is checked trimmed but stored untrimmed, so " intro " is accepted and looked up
        // with its spaces.
        String featureId = element.getAttribute(NAME_ATTRIBUTE, null);

        if (featureId == null || featureId.trim().isEmpty()) {
            return null;
        }

        // Missing or unknown states fall back to unlocked.
        String rawState = element.getAttribute(STATE_ATTRIBUTE, DEFAULT_STATE);
        TutorialFeatureManager.FeatureState state = TutorialFeatureManager.FeatureState.fromString(rawState);
        if (state == null) {
            state = TutorialFeatureManager.FeatureState.UNLOCKED;
        }
        return new FeatureStateRequirementData(featureId, state);
    }
}
