/*
 * Creates a new on-load trigger for any trigger element; the element's content is not read.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public class OnLoadOfferTriggerReader {

    public static AOfferTriggerData parse(XmlReader.Element triggerElement) {
        return new OnLoadOfferTriggerData();
    }
}
