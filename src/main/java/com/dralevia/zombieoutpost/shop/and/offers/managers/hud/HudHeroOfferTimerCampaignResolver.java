/*
 * Finds the id of the activated campaign that ends soonest, among those whose presenter is a
 * hero-offer popup targeting the "HeroOfferDialog" dialog. It reads campaign state from the
 * OffersManager singleton on each call and keeps no state of its own, so callers can call it
 * repeatedly to follow campaigns as they start or end.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers.hud;

import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.heropack.HeroOfferPresenterData;

final class HudHeroOfferTimerCampaignResolver {
    private HudHeroOfferTimerCampaignResolver() {}

    /**
     * Returns null when there is no campaign manager or no campaign qualifies. On equal end times
     * the first campaign met in the map's iteration order is kept, because the comparison is
     * strict.
     */
    static String resolveEarliestExpiringCampaignId() {
        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        if (campaignManager == null) {
            return null;
        }

        String earliestCampaignId = null;
        // Starting at Long.MAX_VALUE lets any qualifying positive end time win the first
        // comparison.
        long earliestEndTimestampMillis = Long.MAX_VALUE;
        for (OfferCampaignData campaignData : campaignManager.getCampaigns().values()) {
            if (campaignData == null || !campaignManager.isActivated(campaignData)) {
                continue;
            }

            AOfferPresenterData presenterData = OffersManager.getPresenterData(campaignData.getPresenterId());
            if (!(presenterData instanceof HeroOfferPresenterData)) {
                continue;
            }

            HeroOfferPresenterData heroPresenterData = (HeroOfferPresenterData) presenterData;
            if (heroPresenterData.getTargetType() != PopupOfferPresenterData.PopupOfferTargetType.DIALOG ||
                    !"HeroOfferDialog".equals(heroPresenterData.getTargetId())) {
                continue;
            }

            long campaignEndTimestampMillis = OffersManager.getEndTimestampMillisForCampaign(campaignData.getId());
            // A non-positive end time means no usable end, so such a campaign is never chosen.
            // Example: end times 0, 5000 and 3000 yield the campaign ending at 3000.
            if (campaignEndTimestampMillis <= 0L) {
                continue;
            }

            if (campaignEndTimestampMillis < earliestEndTimestampMillis) {
                earliestEndTimestampMillis = campaignEndTimestampMillis;
                earliestCampaignId = campaignData.getId();
            }
        }

        return earliestCampaignId;
    }
}
