/*
 * Turns presenter XML elements into presenter data by dispatching on each element's type attribute
 * to one of four parsers registered in a static block: shop, hud, popup and inline.
 * parsePresenters walks the children of a presenters section and fills an array the caller
 * supplies. A child that fails to parse is skipped. Failures are logged and return null rather
 * than throwing.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.utils.Function;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.hud.HudOfferPresenterReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.InlineOfferPresenterReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ShopOfferPresenterReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferPresenterReader {

    private static final Logger log = LoggerFactory.getLogger(OfferPresenterReader.class);

    /**
     * Filled once when the class is initialized. Keys must match the type attribute exactly, so
     * "hud" is found and "HUD" is not.
     */
    private static final ObjectMap<String, Function<XmlReader.Element, AOfferPresenterData>> PARSERS = new ObjectMap<>();

    static {
        PARSERS.put("shop", ShopOfferPresenterReader::parse);
        PARSERS.put("hud", HudOfferPresenterReader::parse);
        PARSERS.put("popup", PopupOfferPresenterReader::parse);
        PARSERS.put("inline", InlineOfferPresenterReader::parse);
    }

    public static AOfferPresenterData parsePresenter(XmlReader.Element presenterElement) {
        return parsePresenter(presenterElement, null);
    }

    /**
     * fallbackId supplies an id only for elements that lack one. An existing id attribute always
     * wins, and a null or empty fallback is ignored.
     */
    public static AOfferPresenterData parsePresenter(XmlReader.Element presenterElement, String fallbackId) {
        if (presenterElement == null) {
            log.warn("Missing presenter data.");
            return null;
        }

        // The element itself is mutated so the type-specific parser, which reads "id" from the
        // element, sees the fallback. For example, a presenter element with type="hud" and
        // fallback "x" gets id="x" before dispatch.
        if (fallbackId != null && !fallbackId.isEmpty() && !presenterElement.hasAttribute("id")) {
            presenterElement.setAttribute("id", fallbackId);
        }

        // In libGDX, getAttribute without a default throws when the attribute is absent. An
        // element with no type therefore fails here instead of reaching the unregistered-type
        // branch below.
        String type = presenterElement.getAttribute("type");
        Function<XmlReader.Element, AOfferPresenterData> parser = PARSERS.get(type);
        if (parser == null) {
            log.error("Unregistered presenter type: {}", type);
            return null;
        }

        return parser.apply(presenterElement);
    }

    public static Array<AOfferPresenterData> parsePresenters(XmlReader.Element presentersElement, Array<AOfferPresenterData> outPresenterDataArray) {
        // The output array is cleared first, so earlier contents are dropped even when the section
        // is missing.
        outPresenterDataArray.clear();
        if (presentersElement == null) {
            log.warn("No <presenters> section found in offers.xml.");
            return outPresenterDataArray;
        }

        for (XmlReader.Element presenterElement : presentersElement.getChildren()) {
            // Every child is treated as a presenter whatever its tag name, and no fallback id is
            // applied here.
            AOfferPresenterData data = parsePresenter(presenterElement);
            if (data == null) continue;
            outPresenterDataArray.add(data);
        }

        return outPresenterDataArray;
    }
}
