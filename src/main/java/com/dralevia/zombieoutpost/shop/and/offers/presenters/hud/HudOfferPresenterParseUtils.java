/*
 * Package-private helpers that the HUD presenter parsers share for reading XML fields. Each helper
 * tolerates a null element and reports absence by returning null or the given default. Several log
 * a warning when a required id or widget is missing or an action fails to parse.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.OfferActionReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HudOfferPresenterParseUtils {

    private static final Logger log = LoggerFactory.getLogger(HudOfferPresenterParseUtils.class);

    private HudOfferPresenterParseUtils() {}

    static String parsePresenterId(XmlReader.Element presenterElement) {
        if (presenterElement == null) {
            log.warn("Missing hud presenter element.");
            return null;
        }

        // The empty default makes a missing attribute count as empty instead of throwing. The id
        // is not trimmed, so a whitespace-only id such as " " is accepted.
        String id = presenterElement.getAttribute("id", "");
        if (id.isEmpty()) {
            log.warn("Missing hud presenter id.");
            return null;
        }

        return id;
    }

    static String parseButtonId(XmlReader.Element presenterElement, String presenterId) {
        if (presenterElement == null) {
            return null;
        }

        XmlReader.Element widgetElement = presenterElement.getChildByName("widget");
        if (widgetElement == null) {
            log.warn("Missing <widget> for hud presenter id: {}", presenterId);
            return null;
        }

        // The text is checked after trimming and returned trimmed. For example, "
        // HudSpineOfferButton " becomes "HudSpineOfferButton", while a widget holding only spaces
        // is rejected.
        String buttonId = widgetElement.getText();
        if (buttonId == null || buttonId.trim().isEmpty()) {
            log.warn("Empty <widget> for hud presenter id: {}", presenterId);
            return null;
        }

        return buttonId.trim();
    }

    static IOfferActionData parseActionData(XmlReader.Element presenterElement, String presenterId) {
        if (presenterElement == null) {
            return null;
        }

        XmlReader.Element actionElement = presenterElement.getChildByName("action");
        // A missing action is not an error and returns null silently. Only an action that is
        // present but fails to parse is logged.
        if (actionElement == null) {
            return null;
        }

        IOfferActionData actionData = OfferActionReader.parse(actionElement);
        if (actionData == null) {
            log.warn("Failed to parse hud action for presenter {}.", presenterId);
        }

        return actionData;
    }

    static String parseTrimmedText(XmlReader.Element element) {
        if (element == null) {
            return null;
        }

        String text = element.getText();
        if (text == null) {
            return null;
        }

        // Empty and whitespace-only text both become null, so callers see a single "absent" value.
        String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    static float parseFloatAttribute(XmlReader.Element element, String attributeName, float defaultValue) {
        if (element == null) {
            return defaultValue;
        }

        // Returns defaultValue when the element or the attribute is missing.
        return element.getFloatAttribute(attributeName, defaultValue);
    }
}
