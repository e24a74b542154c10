package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm;

import com.badlogic.gdx.utils.XmlReader;

/**
 * Placement data parser for an ASM offer
 */
public final class AsmShopOfferPlacementDataReader {

    private AsmShopOfferPlacementDataReader() {
        // Hidden
    }

    /**
     * Parse an ASM shop placement.
     *
     * @param id       the unique placement id
     * @param element  the shop element with the type 'asm'
     * @return the parsed placement data
     */
    public static AsmShopOfferPlacementData parse(String id, XmlReader.Element element) {
        // A missing group gives null, which places the offer standalone. A missing orderWeight
        // defaults to 0.
        String group = element.getAttribute("group", null);
        int orderWeight = element.getIntAttribute("orderWeight", 0);
        return new AsmShopOfferPlacementData(id, group, orderWeight);
    }
}
