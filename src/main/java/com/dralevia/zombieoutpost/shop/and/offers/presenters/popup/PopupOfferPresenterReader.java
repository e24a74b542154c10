/*
 * Parses a popup presenter XML element into PopupOfferPresenterData. It reads the id, then exactly
 * one target, given either as a dialog or screen attribute or as a child element's text, and
 * derives the target type from whichever was present. The target id then selects a registered
 * parser from the static table. Targets with no parser, or whose parser returns null, get plain
 * presenter data instead, and each invalid element is logged and yields null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.heropack.HeroOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.permanent.PermanentProfitOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup.PowerUpPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.skipads.SkipAdsOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.subscription.SubscriptionCardPopupOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.triotest.TrioOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ultra.training.UltraTrainingOfferPresenterDataReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PopupOfferPresenterReader {

    private static final Logger log = LoggerFactory.getLogger(PopupOfferPresenterReader.class);
    /**
     * Keyed by target id, not by presenter id; it is filled once in the static block, and a second
     * registration under the same key would replace the first.
     */
    private static final ObjectMap<String, PopupOfferPresenterParser> PARSERS = new ObjectMap<>();

    static {
        registerParser("HeroOfferDialog", HeroOfferPresenterDataReader::parse);
        registerParser("TrioOfferDialog", TrioOfferPresenterDataReader::parse);
        // Both power-up dialog ids map to the same parser, which still receives the target id as
        // an argument.
        registerParser("PowerUpGearOfferDialog", PowerUpPresenterDataReader::parse);
        registerParser("PowerUpPetTacticalOfferDialog", PowerUpPresenterDataReader::parse);
        registerParser("PermanentProfitPopupOfferDialog", PermanentProfitOfferPresenterDataReader::parse);
        registerParser("SkipAdsPopupOfferDialog", SkipAdsOfferPresenterDataReader::parse);
        // This target gets plain popup data with no extra fields, but the inline subclass
        // overrides isOfferOptional to return true and still reads the queue group id.
        registerParser("SubscriptionsDialog", (id, targetType, targetId, presenterElement) ->
                new PopupOfferPresenterData(id, targetType, targetId, readQueueGroupId(presenterElement)) {
                    @Override
                    public boolean isOfferOptional() {
                        return true;
                    }
                });
        registerParser("SubscriptionCardDialog", SubscriptionCardPopupOfferPresenterDataReader::parse);
        registerParser("UltraTrainingPopupOfferDialog", UltraTrainingOfferPresenterDataReader::parse);
    }

    private PopupOfferPresenterReader() {
    }

    public static PopupOfferPresenterData parse(XmlReader.Element presenterElement) {
        if (presenterElement == null) {
            log.warn("Missing popup presenter element.");
            return null;
        }

        // A missing id attribute defaults to an empty string, so a missing id and an empty id are
        // both rejected here.
        String id = presenterElement.getAttribute("id", "");
        if (id.isEmpty()) {
            log.warn("Missing popup presenter id.");
            return null;
        }

        String dialogTarget = readTarget(presenterElement, "dialog");
        String screenTarget = readTarget(presenterElement, "screen");
        // Example: an element with dialog="HeroOfferDialog" and also a screen child element is
        // rejected outright; neither target takes precedence.
        if (dialogTarget != null && screenTarget != null) {
            log.error("Popup presenter {} has both dialog and screen targets, expected only one.", id);
            return null;
        }
        if (dialogTarget == null && screenTarget == null) {
            log.error("Popup presenter {} has no target. Expected dialog or screen.", id);
            return null;
        }

        PopupOfferPresenterData.PopupOfferTargetType targetType = dialogTarget != null
                ? PopupOfferPresenterData.PopupOfferTargetType.DIALOG
                : PopupOfferPresenterData.PopupOfferTargetType.CUSTOM_SCREEN;
        // Target type and target id come from the same branch, so a screen target always pairs
        // with CUSTOM_SCREEN and a dialog target with DIALOG.
        String targetId = dialogTarget != null ? dialogTarget : screenTarget;
        String queueGroupId = readQueueGroupId(presenterElement);

        // The lookup is exact and case sensitive on the trimmed target. For example,
        // screen="HeroOfferDialog" still reaches the hero parser, which then gets targetType
        // CUSTOM_SCREEN.
        PopupOfferPresenterParser parser = PARSERS.get(targetId);
        if (parser == null) {
            return new PopupOfferPresenterData(id, targetType, targetId, queueGroupId);
        }

        PopupOfferPresenterData parsed = parser.parse(id, targetType, targetId, presenterElement);
        if (parsed == null) {
            // The fallback keeps the element's id, target and queue group, so a failed specialized
            // parse degrades to generic popup data instead of a null result.
            log.warn("Failed to parse popup presenter {} for target {}, falling back to default popup presenter data.", id, targetId);
            return new PopupOfferPresenterData(id, targetType, targetId, queueGroupId);
        }
        return parsed;
    }

    private static String readTarget(XmlReader.Element presenterElement, String tagName) {
        // A non-empty attribute wins and is trimmed; an absent or empty attribute falls through to
        // a child element with the same name.
        String attributeValue = presenterElement.getAttribute(tagName, null);
        if (attributeValue != null && !attributeValue.isEmpty()) {
            return attributeValue.trim();
        }

        XmlReader.Element child = presenterElement.getChildByName(tagName);
        if (child == null || child.getText() == null) {
            return null;
        }

        // Child text is trimmed, and text that is blank after trimming counts as no target.
        String text = child.getText().trim();
        return text.isEmpty() ? null : text;
    }

    private static String readQueueGroupId(XmlReader.Element presenterElement) {
        // There is no default, so a missing attribute gives a null queue group id.
        return presenterElement.getAttribute("queueGroupId", null);
    }

    /**
     * Null or empty keys and null parsers are logged and skipped, which leaves the table
     * unchanged.
     */
    private static void registerParser(String targetId, PopupOfferPresenterParser parser) {
        if (targetId == null || targetId.isEmpty()) {
            log.warn("Attempted to register popup parser with empty popup id.");
            return;
        }
        if (parser == null) {
            log.warn("Attempted to register popup parser '{}' with null parser.", targetId);
            return;
        }
        PARSERS.put(targetId, parser);
    }

    @FunctionalInterface
    private interface PopupOfferPresenterParser {

        /**
         * Receives the id, target type and target id already validated by parse, along with the
         * raw element. Returning null makes parse fall back to generic popup data.
         */
        PopupOfferPresenterData parse(String id, PopupOfferPresenterData.PopupOfferTargetType targetType, String targetId, XmlReader.Element presenterElement);
    }
}
