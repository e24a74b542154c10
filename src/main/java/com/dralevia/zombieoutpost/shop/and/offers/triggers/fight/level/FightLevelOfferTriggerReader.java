/*
 * Turns a fight-level trigger element into trigger data without reading any attributes, so each
 * call returns a new empty FightLevelOfferTriggerData.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.fight.level;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class FightLevelOfferTriggerReader {
    public static AOfferTriggerData parse(XmlReader.Element element) {
        return new FightLevelOfferTriggerData();
    }
}
