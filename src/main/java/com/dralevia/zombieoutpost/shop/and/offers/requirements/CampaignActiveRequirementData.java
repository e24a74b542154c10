package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

// Requires a referenced campaign to be active or inactive depending on requiredActive.
public class CampaignActiveRequirementData extends AOfferRequirementData {

    // Stores the target campaign id by value.
    private final String campaignId;
    // Stores whether the campaign must be active (true) or inactive (false) for the requirement to pass.
    private final boolean requiredActive;

    public String getCampaignId() {
        return campaignId;
    }

    public boolean isRequiredActive() {
        return requiredActive;
    }

    public CampaignActiveRequirementData(String campaignId, boolean requiredActive) {
        this.campaignId = campaignId;
        this.requiredActive = requiredActive;
    }

    @Override
    public boolean isMet() {
        // A null or empty id never passes, whichever state is required.
        if (campaignId == null || campaignId.isEmpty()) {
            return false;
        }

        // An unknown campaign fails even when requiredActive is false. An "inactive" requirement
        // does not pass for an unregistered id.
        OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
        if (campaignData == null) {
            return false;
        }

        boolean active = OffersManager.get().getCampaignManager().isActivated(campaignData);
        return active == requiredActive;
    }
}
