/*
 * Parses an inline presenter XML element into InlineOfferPresenterData, choosing a parser by the
 * element's widget name. Parsers are registered once in the static initializer. A widget name
 * without a registered parser, or a registered parser that returns null, falls back to
 * GenericInlineOfferPresenterDataReader, so a present id and widget name produce at least generic
 * data unless parsing throws.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InlineOfferPresenterReader {
    private static final Logger log = LoggerFactory.getLogger(InlineOfferPresenterReader.class);

    private InlineOfferPresenterReader() {}

    private static final ObjectMap<String, InlineOfferPresenterParser> PARSERS_BY_WIDGET = new ObjectMap<>();

    static {
        // This parser reads nothing from the element; the anonymous subclass only marks the offer
        // as optional.
        registerWidgetParser("AdGoInlineOfferWidget", (id, widgetName, element) -> new InlineOfferPresenterData(id, widgetName) {
            @Override
            public boolean isOfferOptional() {
                return true;
            }
        });
        registerWidgetParser("SubscriptionInlineOfferWidget", SubscriptionInlineOfferPresenterDataReader::parse);
    }

    public static InlineOfferPresenterData parse(XmlReader.Element presenterElement) {
        if (presenterElement == null) {
            log.warn("Missing inline presenter element.");
            return null;
        }
        String id = presenterElement.getAttribute("id", "");
        if (id.isEmpty()) {
            log.warn("Missing inline presenter id.");
            return null;
        }

        String widgetName = readWidgetName(presenterElement);
        if (widgetName == null || widgetName.isEmpty()) {
            log.warn("Inline presenter {} is missing widget definition.", id);
            return null;
        }

        // Names without a registered parser, such as InlineOfferWidget, go to the generic reader
        // through the default argument.
        InlineOfferPresenterParser parser = PARSERS_BY_WIDGET.get(widgetName, GenericInlineOfferPresenterDataReader::parse);

        InlineOfferPresenterData data = parser.parse(id, widgetName, presenterElement);
        if (data == null) {
            log.warn("Failed to parse inline presenter {} with widget {}.", id, widgetName);
            // A failed specialised parse, such as a subscription presenter missing its
            // subscription child, is retried generically. The result is then not
            // SubscriptionInlineOfferPresenterData, so the widget factory's subscription provider
            // returns null for it.
            return GenericInlineOfferPresenterDataReader.parse(id, widgetName, presenterElement);
        }

        return data;
    }

    /**
     * The widget attribute takes precedence over a widget child element, and an empty attribute
     * falls through to the child. Text is trimmed only after the emptiness check, so
     * whitespace-only text returns an empty string, which the caller rejects.
     */
    private static String readWidgetName(XmlReader.Element presenterElement) {
        String widgetAttribute = presenterElement.getAttribute("widget", null);
        if (widgetAttribute != null && !widgetAttribute.isEmpty()) {
            return widgetAttribute.trim();
        }

        XmlReader.Element widgetElement = presenterElement.getChildByName("widget");
        if (widgetElement == null) {
            return null;
        }

        String widgetText = widgetElement.getText();
        if (widgetText == null || widgetText.isEmpty()) {
            return null;
        }
        return widgetText.trim();
    }

    private static void registerWidgetParser(String widgetName, InlineOfferPresenterParser parser) {
        if (widgetName == null || widgetName.isEmpty()) {
            log.warn("Attempted to register inline parser with empty widget name.");
            return;
        }
        if (parser == null) {
            log.warn("Attempted to register inline parser '{}' with null parser.", widgetName);
            return;
        }
        PARSERS_BY_WIDGET.put(widgetName, parser);
    }

    @FunctionalInterface
    private interface InlineOfferPresenterParser {
        InlineOfferPresenterData parse(String id, String widgetName, XmlReader.Element presenterElement);
    }
}
