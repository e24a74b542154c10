/*
 * Places base shop offers by handing the presenter to the base shop page, and takes them off that
 * page on removal. Placement tags a shop widget with its campaign id before adding it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base;

import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopOfferPlacementStrategy;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.ui.PageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseShopOfferPlacementStrategy implements ShopOfferPlacementStrategy<BaseShopOfferPlacementData> {

    private static final Logger log = LoggerFactory.getLogger(BaseShopOfferPlacementStrategy.class);

    @Override
    public void place(String campaignId, BaseShopOfferPlacementData placementData, IOfferPresenter presenter) {
        // Only a shop widget actor receives the campaign id; presenters with any other actor are
        // still added to the page below.
        if (presenter != null && presenter.getActor() instanceof ANewShopWidget) {
            final ANewShopWidget shopWidget = (ANewShopWidget) presenter.getActor();
            shopWidget.setCampaignId(campaignId);
        }

        PageManager.get(BaseShopPage.class).addOffer(presenter, placementData.getTab(), placementData.getGroupId(), placementData.getOrderWeight());
    }

    @Override
    public void remove(String campaignId, BaseShopOfferPlacementData placementData, IOfferPresenter presenter) {
        if (presenter == null) return;

        // Removal stops when PageManager reports no such page, so it only cleans up a page that
        // already exists.
        if (!PageManager.pageExists(BaseShopPage.class)) return;

        BaseShopPage page = PageManager.get(BaseShopPage.class);
        if (page == null) return;

        page.removeOffer(presenter);
    }
}
