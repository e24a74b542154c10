/*
 * Entry point for parsing HUD presenters. It reads the widget button id, picks the parser
 * registered for that id or falls back to the default parser, and delegates the whole parse to it.
 * The spine and hero button ids are both registered to the spine parser, so those presenters also
 * carry spine, skin and animation fields.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HudOfferPresenterReader {

    private static final String HUD_HERO_OFFER_BUTTON_ID = "HudHeroOfferButton";
    private static final String HUD_SPINE_OFFER_BUTTON_ID = "HudSpineOfferButton";

    private static final Logger log = LoggerFactory.getLogger(HudOfferPresenterReader.class);
    private static final IHudOfferPresenterParser DEFAULT_PARSER = new HudDefaultOfferPresenterParser();
    private static final ObjectMap<String, IHudOfferPresenterParser> PARSERS = new ObjectMap<>();

    static {
        registerParser(HUD_SPINE_OFFER_BUTTON_ID, new HudSpineOfferPresenterParser());
        registerParser(HUD_HERO_OFFER_BUTTON_ID, new HudSpineOfferPresenterParser());
    }

    private HudOfferPresenterReader() {}

    public static HudOfferPresenterData parse(XmlReader.Element presenterElement) {
        if (presenterElement == null) {
            log.warn("Missing hud presenter element.");
            return null;
        }

        // The id is used here only for log messages. A missing id shows as "" and is rejected
        // later by the chosen parser's own id check.
        String id = presenterElement.getAttribute("id", "");
        // The widget is read here only to choose a parser, and the chosen parser reads it again.
        String buttonId = HudOfferPresenterParseUtils.parseButtonId(presenterElement, id);
        if (buttonId == null) {
            return null;
        }

        // Lookup is an exact match on the trimmed widget text, and any unregistered id gets the
        // default parser.
        IHudOfferPresenterParser parser = PARSERS.get(buttonId, DEFAULT_PARSER);
        return parser.parse(presenterElement);
    }

    /**
     * Registering the same button id again replaces the earlier parser. An empty id or a null
     * parser is logged and ignored.
     */
    private static void registerParser(String buttonId, IHudOfferPresenterParser parser) {
        if (buttonId == null || buttonId.isEmpty()) {
            log.warn("Attempted to register hud presenter parser with empty button id.");
            return;
        }

        if (parser == null) {
            log.warn("Attempted to register hud presenter parser '{}' with null parser.", buttonId);
            return;
        }

        PARSERS.put(buttonId, parser);
    }
}
