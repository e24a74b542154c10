/*
 * Builds popup campaign action data from an element's campaign attribute, trimmed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.badlogic.gdx.utils.XmlReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowPopupCampaignActionParser implements IOfferActionParser {

    private static final Logger log = LoggerFactory.getLogger(ShowPopupCampaignActionParser.class);

    @Override
    public IOfferActionData parse(XmlReader.Element actionElement) {
        if (actionElement == null) return null;

        String campaignId = actionElement.getAttribute("campaign", "").trim();
        // A blank or absent campaign returns null, so OfferActionReader.parseActions drops the
        // action with a warning.
        if (campaignId.isEmpty()) {
            log.warn("Missing campaign for SHOW_POPUP_CAMPAIGN action.");
            return null;
        }
        return new ShowPopupCampaignActionData(campaignId);
    }
}
