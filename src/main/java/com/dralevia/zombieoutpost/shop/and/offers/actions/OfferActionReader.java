/*
 * Turns an XML actions block into action data keyed by id. parseActions walks the direct action
 * children, skips any with a blank id, and hands each to parse, which picks a parser from the type
 * attribute through a static table filled once in the class initializer. A failure at any step
 * yields null and a warning, so a bad entry drops out instead of stopping the whole read.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.actions.hud.HighlightHudButtonActionParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OfferActionReader {

    private static final Logger log = LoggerFactory.getLogger(OfferActionReader.class);
    private static final ObjectMap<OfferActionType, IOfferActionParser> PARSERS = new ObjectMap<>();

    static {
        registerParser(OfferActionType.SHOW_POPUP_CAMPAIGN, new ShowPopupCampaignActionParser());
        registerParser(OfferActionType.SHOW_DIALOG, new ShowDialogActionParser());
        registerParser(OfferActionType.HIGHLIGHT_HUD_BUTTON, new HighlightHudButtonActionParser());
    }

    private OfferActionReader() {
    }

    public static ObjectMap<String, IOfferActionData> parseActions(XmlReader.Element actionsElement,
                                                                    ObjectMap<String, IOfferActionData> actionsById) {
        // The caller's map is emptied, refilled and returned, so pass a map that nothing else
        // still needs.
        actionsById.clear();
        if (actionsElement == null) return actionsById;

        for (XmlReader.Element actionElement : actionsElement.getChildrenByName("action")) {
            // Ids are trimmed, so an id of only spaces counts as missing; a repeated id overwrites
            // the earlier action without a warning.
            String actionId = actionElement.getAttribute("id", "").trim();
            if (actionId.isEmpty()) {
                log.warn("Skipping root offer action with missing id.");
                continue;
            }

            IOfferActionData action = parse(actionElement);
            if (action == null) {
                log.warn("Skipping root offer action '{}' because parsing failed.", actionId);
                continue;
            }

            actionsById.put(actionId, action);
        }
        return actionsById;
    }

    public static IOfferActionData parse(XmlReader.Element actionElement) {
        if (actionElement == null) return null;

        // A type attribute that fromString does not recognise comes back null and the element is
        // rejected.
        OfferActionType type = OfferActionType.fromString(actionElement.getAttribute("type", ""));
        if (type == null) {
            log.warn("Unknown offer action type: {}", actionElement.getAttribute("type", ""));
            return null;
        }

        IOfferActionParser parser = PARSERS.get(type);
        if (parser == null) {
            log.warn("No offer action parser registered for type: {}", type);
            return null;
        }
        return parser.parse(actionElement);
    }

    private static void registerParser(OfferActionType type, IOfferActionParser parser) {
        if (type == null || parser == null) return;
        PARSERS.put(type, parser);
    }
}
