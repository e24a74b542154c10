/*
 * Maps the state attribute onto the requiredActive flag of CampaignActiveRequirementData. The
 * campaign id is passed through unchecked, so a missing id gives a requirement whose isMet returns
 * false.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Reads campaignActive requirement XML and builds CampaignActiveRequirementData.
public final class CampaignActiveRequirementReader {

    private static final Logger log = LoggerFactory.getLogger(CampaignActiveRequirementReader.class);

    private CampaignActiveRequirementReader() {
    }

    public static AOfferRequirementData parse(XmlReader.Element element) {
        String campaignId = element.getAttribute("campaign", null);
        // A missing state defaults to active. Matching is case-sensitive, so "Active" reaches the
        // error below and returns null.
        String state = element.getAttribute("state", "active");

        if ("active".equals(state)) {
            return new CampaignActiveRequirementData(campaignId, true);
        }

        if ("inactive".equals(state)) {
            return new CampaignActiveRequirementData(campaignId, false);
        }

        log.error("Invalid campaign active requirement state. state='{}'", state);
        return null;
    }
}
