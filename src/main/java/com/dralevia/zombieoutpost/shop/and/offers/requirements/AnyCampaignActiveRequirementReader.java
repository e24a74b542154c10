/*
 * Turns an anyCampaignActive requirement element into an AnyCampaignActiveRequirementData. parse
 * gathers ids from the comma-separated campaigns attribute, and reads the single campaign
 * attribute only when that gives none. When neither attribute gives an id, it logs an error and
 * returns null. appendCampaignIds does the splitting and trimming for both attributes.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AnyCampaignActiveRequirementReader {

    private static final Logger log = LoggerFactory.getLogger(AnyCampaignActiveRequirementReader.class);

    private static final String CAMPAIGNS_KEY = "campaigns";
    private static final String CAMPAIGN_KEY = "campaign";

    private AnyCampaignActiveRequirementReader() {
    }

    /**
     * Returns null both for a null element and for an element with no usable id, so callers must
     * skip null results.
     */
    public static AOfferRequirementData parse(XmlReader.Element element) {
        if (element == null) {
            return null;
        }

        Array<String> campaignIds = new Array<>();
        appendCampaignIds(element.getAttribute(CAMPAIGNS_KEY, null), campaignIds);
        if (campaignIds.size == 0) {
            // Fall back to the single `campaign` attribute.
            appendCampaignIds(element.getAttribute(CAMPAIGN_KEY, null), campaignIds);
        }

        if (campaignIds.size == 0) {
            log.error("Missing campaigns for anyCampaignActive requirement.");
            return null;
        }

        return new AnyCampaignActiveRequirementData(campaignIds);
    }

    /**
     * Appends each trimmed, non-empty piece between commas; for example " a, ,b" adds a and b.
     * Null or empty input adds nothing.
     */
    private static void appendCampaignIds(String raw, Array<String> out) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        String[] parts = raw.split(",");
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            part = part.trim();
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
    }
}
