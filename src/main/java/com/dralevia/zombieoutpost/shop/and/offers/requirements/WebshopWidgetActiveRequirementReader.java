/*
 * Creates a WebshopWidgetActiveRequirementData for each element and ignores every attribute,
 * because all the requirement's inputs come from runtime state and a config key.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

public final class WebshopWidgetActiveRequirementReader {
    private WebshopWidgetActiveRequirementReader() {}

    public static AOfferRequirementData parse(XmlReader.Element element) {
        return new WebshopWidgetActiveRequirementData();
    }
}
