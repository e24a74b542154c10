/*
 * Registers the shop presenter and placement handlers, and offers static lookups that turn an id
 * coming from navigation into a shop campaign. Resolution tries several interpretations of the id
 * in a fixed order and stops at the first hit. Where several campaigns match a single
 * interpretation, an activated one is preferred over the first one merely found. A title key can
 * be derived from the resolved campaign's presenter. ASM campaigns can be gathered by group into a
 * caller-owned array in a stable order.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.AShopOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopOfferPlacementHandler;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.AsmShopOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ShopOfferPresenterHandler;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.SimpleShopItemPresenterData;

public class ShopOfferManager {

    /**
     * Candidate ids are built by prepending these prefixes to the raw id. For example, "gems"
     * yields campaign ids "com.gems", "com.trade.gems" and "com.asm.gems", and offer id
     * "des.gems".
     */
    private static final String DESCRIPTION_PREFIX = "des.";
    private static final String DEFAULT_CAMPAIGN_PREFIX = "com.";
    private static final String TRADE_CAMPAIGN_PREFIX = "com.trade.";
    private static final String ASM_CAMPAIGN_PREFIX = "com.asm.";

    public ShopOfferManager() {
        OffersManager offersManager = OffersManager.get();
        offersManager.getPresenterManager().registerHandler(new ShopOfferPresenterHandler());
        offersManager.getPlacementManager().registerHandler(new ShopOfferPlacementHandler(), AShopOfferPlacementData.class);
    }

    public static String resolveCampaignIdForNavigation(String rawId) {
        OfferCampaignData campaignData = resolveCampaignDataForNavigation(rawId);
        // Returns null when no campaign resolves.
        return campaignData == null ? null : campaignData.getId();
    }

    /**
     * The order is an exact campaign id, then a campaign whose offer id equals the raw id, then
     * the three prefixed campaign ids, then offer id "des." plus the raw id. For "gems" the
     * lookups are "gems" as a campaign, "gems" as an offer, "com.gems", "com.trade.gems",
     * "com.asm.gems", then offer "des.gems". Null or empty input gives null.
     */
    public static OfferCampaignData resolveCampaignDataForNavigation(String rawId) {
        if (rawId == null || rawId.isEmpty()) {
            return null;
        }

        OfferCampaignData directCampaign = OffersManager.getCampaignData(rawId);
        // An exact id match wins even when that campaign is not activated. Activation only decides
        // among matches found in the same step.
        if (directCampaign != null) {
            return directCampaign;
        }

        OfferCampaignData campaignByOffer = resolveCampaignByOfferId(rawId);
        if (campaignByOffer != null) {
            return campaignByOffer;
        }

        OfferCampaignData resolvedCampaign = resolveCampaignByCandidateIds(
                DEFAULT_CAMPAIGN_PREFIX + rawId,
                TRADE_CAMPAIGN_PREFIX + rawId,
                ASM_CAMPAIGN_PREFIX + rawId
        );
        if (resolvedCampaign != null) {
            return resolvedCampaign;
        }

        // An id that already starts with "des." was tried as an offer id two steps earlier, so it
        // is not retried as "des.des."-prefixed.
        if (!rawId.startsWith(DESCRIPTION_PREFIX)) {
            return resolveCampaignByOfferId(DESCRIPTION_PREFIX + rawId);
        }
        return null;
    }

    public static String resolveCampaignTitleKeyForNavigation(String rawId) {
        OfferCampaignData campaignData = resolveCampaignDataForNavigation(rawId);
        if (campaignData == null) {
            return null;
        }

        // Only simple shop item and shop pack presenters carry a title here. Any other presenter,
        // or an empty title, gives null.
        AOfferPresenterData presenterData = OffersManager.getPresenterData(campaignData.getPresenterId());
        if (presenterData instanceof SimpleShopItemPresenterData) {
            String titleKey = ((SimpleShopItemPresenterData) presenterData).getTitle();
            return titleKey != null && !titleKey.isEmpty() ? titleKey : null;
        }
        if (presenterData instanceof AShopPackOfferPresenterData) {
            String titleKey = ((AShopPackOfferPresenterData) presenterData).getTitle();
            return titleKey != null && !titleKey.isEmpty() ? titleKey : null;
        }
        return null;
    }

    public static Array<OfferCampaignData> collectAsmCampaignsByGroup(String groupId, Array<OfferCampaignData> out) {
        // The array is cleared first, so its previous contents are replaced. The same array is
        // returned, letting callers reuse one instance.
        out.clear();
        if (groupId == null || groupId.isEmpty()) {
            return out;
        }

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        ObjectMap<String, OfferCampaignData> campaigns = campaignManager.getCampaigns();
        for (OfferCampaignData campaignData : campaigns.values()) {
            AOfferPlacementData placementData = OffersManager.getPlacementData(campaignData.getPlacementId());
            // Campaigns whose placement data is missing or is not an ASM shop placement are
            // skipped.
            if (!(placementData instanceof AsmShopOfferPlacementData)) {
                continue;
            }
            String entryGroupId = ((AsmShopOfferPlacementData) placementData).getGroupId();
            // Calling equals on the non-null argument means a placement with a null group id
            // simply does not match.
            if (!groupId.equals(entryGroupId)) {
                continue;
            }
            out.add(campaignData);
        }

        // Sorts by ascending order weight, with ties broken by campaign id, so the result does not
        // depend on map iteration order. Weights 2 and 1 put the weight-1 campaign first. With
        // equal weights, "com.asm.a" comes before "com.asm.b".
        out.sort((left, right) -> {
            int leftOrder = getAsmPlacementOrderWeight(left);
            int rightOrder = getAsmPlacementOrderWeight(right);
            if (leftOrder != rightOrder) {
                return Integer.compare(leftOrder, rightOrder);
            }

            String leftId = left == null ? "" : left.getId();
            String rightId = right == null ? "" : right.getId();
            return leftId.compareTo(rightId);
        });
        return out;
    }

    // Prefers the first activated candidate, otherwise the first existing one
    private static OfferCampaignData resolveCampaignByCandidateIds(String... campaignIds) {
        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        OfferCampaignData existingCampaign = null;
        for (String campaignId : campaignIds) {
            if (campaignId == null || campaignId.isEmpty()) {
                continue;
            }
            OfferCampaignData campaignData = OffersManager.getCampaignData(campaignId);
            if (campaignData == null) {
                continue;
            }
            if (existingCampaign == null) {
                existingCampaign = campaignData;
            }
            // For example, if "com.gems" exists but is inactive and "com.asm.gems" is active, the
            // latter is returned. If neither is active, "com.gems" is returned.
            if (campaignManager.isActivated(campaignData)) {
                return campaignData;
            }
        }
        return existingCampaign;
    }

    /**
     * Scans every campaign for a matching offer id and applies the same preference, where "first"
     * follows the map's iteration order. It returns null when no campaign carries the offer id.
     */
    private static OfferCampaignData resolveCampaignByOfferId(String offerId) {
        if (offerId == null || offerId.isEmpty()) {
            return null;
        }

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
        OfferCampaignData existingCampaign = null;
        for (OfferCampaignData campaignData : campaignManager.getCampaigns().values()) {
            if (!offerId.equals(campaignData.getOfferId())) {
                continue;
            }
            if (existingCampaign == null) {
                existingCampaign = campaignData;
            }
            if (campaignManager.isActivated(campaignData)) {
                return campaignData;
            }
        }
        return existingCampaign;
    }

    private static int getAsmPlacementOrderWeight(OfferCampaignData campaignData) {
        // Null campaigns and non-ASM placements weigh 0, placing them among weight-0 entries.
        if (campaignData == null) {
            return 0;
        }

        AOfferPlacementData placementData = OffersManager.getPlacementData(campaignData.getPlacementId());
        if (!(placementData instanceof AsmShopOfferPlacementData)) {
            return 0;
        }
        return ((AsmShopOfferPlacementData) placementData).getOrderWeight();
    }
}
