package com.dralevia.zombieoutpost.shop.and.offers.placements.shop;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.AsmShopOfferPlacementDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopOfferPlacementDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup.ShopPopupOfferPlacementDataReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for shop offer placement data. Delegates the parsing to the proper implementation, based on the target shop type.
 */
public class ShopOfferPlacementReader {

    private static final Logger log = LoggerFactory.getLogger(ShopOfferPlacementReader.class);

    /**
     * Keys should match the strategies registered in ShopOfferPlacementHandler. A type parsed here
     * with no strategy there is dropped when the offer is placed.
     */
    private static final ObjectMap<ShopType, Parser> PARSERS = new ObjectMap<>();

    static {
        PARSERS.put(ShopType.BASE, BaseShopOfferPlacementDataReader::parse);
        PARSERS.put(ShopType.ASM, AsmShopOfferPlacementDataReader::parse);
        PARSERS.put(ShopType.POPUP, ShopPopupOfferPlacementDataReader::parse);
    }

    private ShopOfferPlacementReader() {
        // Hidden
    }

    /**
     * Parse a placement element into placement data.
     *
     * @param element  the placement (sub-) element from the campaign configuration
     * @return the parsed placement data or null if invalid
     */
    public static AShopOfferPlacementData parse(XmlReader.Element element) {
        return parse(element.getAttribute("id"), element);
    }

    /**
     * Parse a placement element into placement data.
     *
     * @param id       the unique placement id
     * @param element  the placement (sub-) element from the campaign configuration
     * @return the parsed placement data or null if invalid
     */
    public static AShopOfferPlacementData parse(String id, XmlReader.Element element) {
        // Expects a direct child named "shop". Its "type" attribute selects the parser.
        if (!element.hasChild("shop")) {
            log.error("Missing shop element in placement '{}'.", element.getName());
            return null;
        }

        XmlReader.Element shopElement = element.getChildByName("shop");
        ShopType type = ShopType.fromString(shopElement.getAttribute("type"));
        // fromString gives null only for a missing or blank type. Unrecognized text becomes
        // UNKNOWN, which has no parser, so the next check rejects it.
        if (type == null) {
            log.error("Unknown shop target: '{}'.", shopElement);
            return null;
        }

        Parser parser = PARSERS.get(type);
        if (parser == null) {
            log.error("Missing parser for shop target type '{}'.", type);
            return null;
        }

        // The parser receives the shop child, not the placement element.
        return parser.apply(id, shopElement);
    }

    /**
     * Interface for functions that can parse a shop element (i.e. direct child of a placement) and return the resulting placement data
     */
    @FunctionalInterface
    public interface Parser {

        AShopOfferPlacementData apply(String id, XmlReader.Element element);
    }
}
