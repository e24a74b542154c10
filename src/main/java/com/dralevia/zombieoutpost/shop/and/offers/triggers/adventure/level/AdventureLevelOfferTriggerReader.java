package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

/**
 * Reads the parameterless adventure level trigger.
 */
public class AdventureLevelOfferTriggerReader {

    // Trigger has no parameters, so nothing is read from the element
    public static AOfferTriggerData parse(XmlReader.Element triggerEntryElement) {
        return new AdventureLevelOfferTriggerData();
    }
}
