/*
 * Builds a button-clicked trigger from an element's id attribute, logging an error and returning
 * null when the attribute is absent or empty.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.button.clicked;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ButtonClickedOfferTriggerReader {
    private static final Logger log = LoggerFactory.getLogger(ButtonClickedOfferTriggerReader.class);

    private ButtonClickedOfferTriggerReader() { }

    public static AOfferTriggerData parse(XmlReader.Element element) {
        String id = null;
        // The id is read only when the attribute exists, so a missing attribute falls through to
        // the same null check as an empty value.
        if (element.hasAttribute("id")) {
            id = element.getAttribute("id");
        }
        if (id == null || id.isEmpty()) {
            log.error("Missing id for buttonClicked trigger.");
            return null;
        }
        return new ButtonClickedOfferTriggerData(id);
    }
}
