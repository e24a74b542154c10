/*
 * Builds test placement data from the id alone, and none of the XML element's content is read.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.test;

import com.badlogic.gdx.utils.XmlReader;

public class TestOfferPlacementReader {

    private TestOfferPlacementReader() {}

    public static TestOfferPlacementData parse(String id, XmlReader.Element placementElement) {
        return new TestOfferPlacementData(id);
    }
}
