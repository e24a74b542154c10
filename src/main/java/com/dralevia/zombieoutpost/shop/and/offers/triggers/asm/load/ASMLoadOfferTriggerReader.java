/*
 * Creates a settings-free ASM load trigger for every element, ignores all attributes and never
 * returns null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.asm.load;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class ASMLoadOfferTriggerReader {
    public static AOfferTriggerData parse(XmlReader.Element element) {
        return new ASMLoadOfferTriggerData();
    }
}
