/*
 * Reads a "dur" constraint element into OfferDurationConstraintData, built from day, hour and
 * minute counts plus an optional restore action.
 */
package com.dralevia.zombieoutpost.shop.and.offers.constraints;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.OfferActivationAction;
import com.dralevia.engine.offers.campaigns.constraints.AOfferConstraintData;
import com.dralevia.engine.offers.campaigns.constraints.OfferDurationConstraintData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferDurationConstraintReader {

    private static final Logger log = LoggerFactory.getLogger(OfferDurationConstraintReader.class);

    private OfferDurationConstraintReader() {
    }

    public static AOfferConstraintData parse(String id, String campaignId, XmlReader.Element constraintElement) {
        if (constraintElement == null) {
            return null;
        }

        // The id attribute wins over the id passed in. An empty result returns null, and unlike
        // the other constraint readers it writes no log.
        String groupId = constraintElement.getAttribute("id", id);
        if (groupId == null || groupId.isEmpty()) {
            return null;
        }

        // The short attribute takes precedence over the long one, and both default to 0. For
        // example, d="2" with days="5" gives 2 days, while an element with only hours="3" gives 3
        // hours. libGDX parses the text as an int, so non-numeric text throws.
        int days = constraintElement.getIntAttribute("d", constraintElement.getIntAttribute("days", 0));
        int hours = constraintElement.getIntAttribute("h", constraintElement.getIntAttribute("hours", 0));
        int minutes = constraintElement.getIntAttribute("m", constraintElement.getIntAttribute("minutes", 0));
        OfferActivationAction restoreAction = readRestoreAction(constraintElement, groupId);

        return new OfferDurationConstraintData(groupId, days, hours, minutes, restoreAction);
    }

    /**
     * A missing, blank or unrecognized mode gives null. Only the unrecognized case is logged, and
     * the constraint is still built without a restore action.
     */
    private static OfferActivationAction readRestoreAction(XmlReader.Element constraintElement, String id) {
        if (constraintElement == null || !constraintElement.hasAttribute("mode")) {
            return null;
        }

        String modeText = constraintElement.getAttribute("mode", "").trim();
        if (modeText.isEmpty()) {
            return null;
        }

        OfferActivationAction restoreAction = OfferActivationAction.fromString(modeText);
        if (restoreAction != null) {
            return restoreAction;
        }

        log.error("Duration constraint '{}' has invalid mode='{}'. Expected activate-only or activate-and-place.",
            id,
            modeText);
        return null;
    }
}
