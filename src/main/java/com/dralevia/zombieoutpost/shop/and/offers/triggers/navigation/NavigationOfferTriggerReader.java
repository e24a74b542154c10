/*
 * Builds navigation trigger data from an XML trigger element's state attribute, returning null
 * with an error log when the value does not convert to a navigation state.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.game.Navigation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationOfferTriggerReader {

    private static final Logger log = LoggerFactory.getLogger(NavigationOfferTriggerReader.class);

    public static AOfferTriggerData parse(XmlReader.Element triggerElement) {
        String destinationRaw = triggerElement.getAttribute("state", null);
        Navigation.NavigationState destination = Navigation.NavigationState.fromString(destinationRaw);

        // Any null result is rejected here, so data from this reader always has a concrete
        // destination.
        if (destination == null) {
            log.error("Invalid navigation trigger destination. destination='{}'", destinationRaw);
            return null;
        }

        return new NavigationOfferTriggerData(destination);
    }
}
