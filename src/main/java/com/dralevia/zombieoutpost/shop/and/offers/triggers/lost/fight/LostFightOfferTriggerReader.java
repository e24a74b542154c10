/*
 * Reads the optional mode attribute through FightMode.fromString. A missing or blank attribute
 * gives a null mode, which matches any loss, and unrecognized text gives UNKNOWN, which matches
 * none.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.lost.fight;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class LostFightOfferTriggerReader {

    private static final String MODE_KEY = "mode";

    private LostFightOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element triggerElement) {
        String modeRaw = triggerElement.getAttribute(MODE_KEY, null);
        FightMode mode = FightMode.fromString(modeRaw);

        return new LostFightOfferTriggerData(mode);
    }
}
