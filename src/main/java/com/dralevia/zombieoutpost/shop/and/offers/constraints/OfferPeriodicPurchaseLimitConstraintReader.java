/*
 * Reads a "periodicPurchaseLimit" constraint element into
 * OfferPeriodicPurchaseLimitConstraintData. The data holds a purchase limit, a period in days, the
 * campaign the limit sticks to, and an optional restore action. A missing id, limit or days is
 * logged and gives null, while an invalid mode only drops the restore action.
 */
package com.dralevia.zombieoutpost.shop.and.offers.constraints;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.OfferActivationAction;
import com.dralevia.engine.offers.campaigns.constraints.AOfferConstraintData;
import com.dralevia.engine.offers.campaigns.constraints.OfferPeriodicPurchaseLimitConstraintData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferPeriodicPurchaseLimitConstraintReader {

    private static final Logger log = LoggerFactory.getLogger(OfferPeriodicPurchaseLimitConstraintReader.class);

    private OfferPeriodicPurchaseLimitConstraintReader() {
    }

    public static AOfferConstraintData parse(String groupId, String campaignId, XmlReader.Element constraintElement) {
        if (constraintElement == null) {
            return null;
        }

        String constraintId = constraintElement.getAttribute("id", groupId);
        if (constraintId == null || constraintId.isEmpty()) {
            log.error("Periodic purchase limit constraint has invalid id.");
            return null;
        }

        // The presence checks come first because libGDX getIntAttribute without a default throws
        // on a missing attribute instead of returning a value.
        if (!constraintElement.hasAttribute("limit")) {
            log.error("Periodic purchase limit constraint '{}' is missing limit attribute.", constraintId);
            return null;
        }

        int periodicPurchaseLimit = constraintElement.getIntAttribute("limit");

        if (!constraintElement.hasAttribute("days")) {
            log.error("Periodic purchase limit constraint '{}' is missing days attribute.", constraintId);
            return null;
        }

        int periodDays = constraintElement.getIntAttribute("days");

        // The sticky campaign falls back in order: the campaign attribute, then the caller's
        // campaign id, then the group id. With no attribute, campaign "starter" sticks to
        // "starter", and a standalone group read without a campaign id sticks to its group id. An
        // empty campaign attribute skips straight to the group id.
        String stickyCampaignId = constraintElement.getAttribute("campaign", campaignId);
        if (stickyCampaignId == null || stickyCampaignId.isEmpty()) {
            stickyCampaignId = groupId;
        }

        OfferActivationAction restoreAction = readRestoreAction(constraintElement, constraintId);

        return new OfferPeriodicPurchaseLimitConstraintData(
            constraintId,
            periodicPurchaseLimit,
            periodDays,
            stickyCampaignId,
            restoreAction
        );
    }

    /**
     * A missing or blank mode gives null without a log. An unrecognized mode is logged and also
     * gives null, so the constraint stays valid but has no restore action.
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

        log.error(
            "Periodic purchase limit constraint '{}' has invalid mode='{}'. Expected activate-only or activate-and-place.",
            id,
            modeText
        );
        return null;
    }
}
