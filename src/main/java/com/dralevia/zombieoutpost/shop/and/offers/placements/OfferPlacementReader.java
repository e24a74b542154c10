/*
 * Turns XML placement elements into placement data by reading each element's type attribute and
 * handing the element to a matching parser from a static map. The static block fills the map for
 * five placement types when the class loads. parse looks up the parser for one element.
 * parsePlacements walks every placement child and collects the non-null results into an array the
 * caller supplies.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.zombieoutpost.shop.and.offers.placements.hud.HudOfferPlacementReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.inline.InlineOfferPlacementReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.popup.PopupOfferPlacementReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopOfferPlacementReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.test.TestOfferPlacementReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferPlacementReader {
    private static final Logger log = LoggerFactory.getLogger(OfferPlacementReader.class);

    /**
     * One parser per placement type; registering a type again replaces the earlier parser, because
     * ObjectMap.put overwrites the existing key.
     */
    private static final ObjectMap<OfferPlacementType, Parser> PARSERS = new ObjectMap<>();

    static {
        // Reading these constants initializes OfferPlacementTypes, which registers the test,
        // popup, inline and hud ids.
        registerParser(OfferPlacementTypes.TEST, TestOfferPlacementReader::parse);
        registerParser(OfferPlacementTypes.INLINE, InlineOfferPlacementReader::parse);
        registerParser(OfferPlacementTypes.SHOP, ShopOfferPlacementReader::parse);
        registerParser(OfferPlacementTypes.HUD, HudOfferPlacementReader::parse);
        registerParser(OfferPlacementTypes.POPUP, PopupOfferPlacementReader::parse);
    }

    private static void registerParser(OfferPlacementType type, Parser parser) {
        PARSERS.put(type, parser);
    }

    /**
     * The id is passed separately so callers can supply one that is not taken from the element.
     * Returns null for a null element or an unregistered type.
     */
    public static AOfferPlacementData parse(String id, XmlReader.Element element) {
        if (element == null) return null;

        String typeId = element.getAttribute("type");
        OfferPlacementType type = OfferPlacementType.fromString(typeId);

        Parser parser = PARSERS.get(type);
        if (parser == null) {
            log.error("Unregistered placement type: {}", type);
            return null;
        }

        return parser.apply(id, element);
    }

    /**
     * The id comes from the element's id attribute; libGDX getAttribute without a default throws
     * when the attribute is absent.
     */
    public static AOfferPlacementData parse(XmlReader.Element element) {
        return parse(element.getAttribute("id"), element);
    }

    public static Array<AOfferPlacementData> parsePlacements(XmlReader.Element placementsElement,
                                                             Array<AOfferPlacementData> out) {
        // The array is cleared first, so it holds only this call's results; a missing section
        // yields an empty array.
        out.clear();
        if (placementsElement == null) {
            log.warn("No <placements> section found in offers.xml.");
            return out;
        }

        // Only direct children named placement are read; elements that fail to parse are dropped
        // without stopping the loop.
        for (XmlReader.Element placementElement : placementsElement.getChildrenByName("placement")) {
            AOfferPlacementData parsed = OfferPlacementReader.parse(placementElement);
            if (parsed != null) {
                out.add(parsed);
            }
        }
        return out;
    }

    /**
     * Has the same shape as the static parse methods of the per-type readers, so those methods can
     * be registered as method references.
     */
    @FunctionalInterface
    public interface Parser {
        AOfferPlacementData apply(String id, XmlReader.Element element);
    }
}
