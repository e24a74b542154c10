/*
 * Ignores the element's attributes and always returns a fresh TestOfferTriggerData, so parsing
 * never fails.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.test;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class TestOfferTriggerReader {
    public static AOfferTriggerData parse(XmlReader.Element xmlElement) {
        return new TestOfferTriggerData();
    }
}
