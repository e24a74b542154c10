package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

/**
 * Requirement that passes when at least one referenced campaign is currently active.
 */
public class AnyCampaignActiveRequirementData extends AOfferRequirementData {

    // Trimmed, non-empty campaign ids copied from the constructor argument.
    private final Array<String> campaignIds = new Array<>();

    /**
     * Null ids, a null array and blank entries are dropped, so the list may end up empty. Entries
     * are trimmed here even if the caller already trimmed them.
     */
    public AnyCampaignActiveRequirementData(Array<String> campaignIds) {
        if (campaignIds != null) {
            for (int i = 0; i < campaignIds.size; i++) {
                String id = campaignIds.get(i);
                if (id != null) {
                    id = id.trim();
                    if (!id.isEmpty()) {
                        this.campaignIds.add(id);
                    }
                }
            }
        }
    }

    public Array<String> getCampaignIds() {
        return campaignIds;
    }

    @Override
    public boolean isMet() {
        // An empty list never passes and is checked before OffersManager is touched.
        if (campaignIds.size == 0) {
            return false;
        }

        // The manager is fetched once for the loop. Unknown ids are skipped rather than failing
        // the check, so one registered active campaign is enough.
        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        for (int i = 0; i < campaignIds.size; i++) {
            OfferCampaignData campaignData = OffersManager.getCampaignData(campaignIds.get(i));
            if (campaignData != null && campaignManager.isActivated(campaignData)) {
                return true;
            }
        }

        // None of the configured campaigns are active, so the requirement is not satisfied.
        return false;
    }
}
