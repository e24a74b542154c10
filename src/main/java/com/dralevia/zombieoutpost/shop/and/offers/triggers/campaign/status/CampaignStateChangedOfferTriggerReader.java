/*
 * Turns one trigger XML element into campaign-state trigger data. It reads the optional campaign
 * attribute and a state attribute that must be active or inactive.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.campaign.status;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class CampaignStateChangedOfferTriggerReader {

    private static final String CAMPAIGN_KEY = "campaign";
    private static final String STATE_KEY = "state";
    private static final String ACTIVE_STATE = "active";
    private static final String INACTIVE_STATE = "inactive";

    private CampaignStateChangedOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element xmlElement) {
        String campaignId = xmlElement.getAttribute(CAMPAIGN_KEY, null);
        // A missing state defaults to active. A missing campaign leaves the id null, which makes
        // the trigger match any campaign change.
        String state = xmlElement.getAttribute(STATE_KEY, ACTIVE_STATE);

        if (ACTIVE_STATE.equals(state)) {
            return new CampaignStateChangedOfferTriggerData(campaignId, true);
        }
        if (INACTIVE_STATE.equals(state)) {
            return new CampaignStateChangedOfferTriggerData(campaignId, false);
        }

        // Any other state, including a case variant such as Active because the comparison is
        // case-sensitive, is logged and yields null instead of a trigger.
        log.error("Invalid campaign status trigger filter. state='{}'", state);
        return null;
    }
}
