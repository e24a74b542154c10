/*
 * Reads a deactivate-cooldown constraint element into OfferDeactivateCooldownConstraintData, which
 * holds an id and a cooldown length in milliseconds. It logs and returns null when the id or
 * duration is missing or invalid.
 */
package com.dralevia.zombieoutpost.shop.and.offers.constraints;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.constraints.AOfferConstraintData;
import com.dralevia.engine.offers.campaigns.constraints.OfferDeactivateCooldownConstraintData;
import com.dralevia.engine.utils.MiscUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferDeactivateCooldownConstraintReader {

    private static final Logger log = LoggerFactory.getLogger(OfferDeactivateCooldownConstraintReader.class);

    private static final String DURATION_ATTRIBUTE = "duration";

    private OfferDeactivateCooldownConstraintReader() {
    }

    public static AOfferConstraintData parse(String groupId, String campaignId, XmlReader.Element constraintElement) {
        if (constraintElement == null) {
            return null;
        }

        // The element's id attribute overrides the group id, which is used only as the default.
        String constraintId = constraintElement.getAttribute("id", groupId);
        if (constraintId == null || constraintId.isEmpty()) {
            log.error("Deactivate cooldown constraint has invalid id.");
            return null;
        }

        String durationText = constraintElement.getAttribute(DURATION_ATTRIBUTE, null);
        // Missing or whitespace-only text is rejected here, so the duration parser always receives
        // text in a form such as "3d 1h 3m".
        if (durationText == null || durationText.trim().isEmpty()) {
            log.error("Deactivate cooldown constraint '{}' is missing {} attribute.", constraintId, DURATION_ATTRIBUTE);
            return null;
        }

        long durationMs = MiscUtils.parseDurationMillis(durationText);
        // Only a positive length is accepted. A result of zero or less is logged together with the
        // expected format, and the constraint is dropped.
        if (durationMs <= 0L) {
            log.error(
                "Deactivate cooldown constraint '{}' has invalid {}='{}'. Expected format like '3d 1h 3m'.",
                constraintId,
                DURATION_ATTRIBUTE,
                durationText
            );
            return null;
        }

        return new OfferDeactivateCooldownConstraintData(constraintId, durationMs);
    }
}
