/*
 * Adds and removes ASM offers on the NewAsmShopPage obtained from PageManager, passing on the
 * placement's group and order weight.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm;

import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopOfferPlacementStrategy;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.ui.PageManager;

/**
 * Placement strategy implementation for the ASM shop
 */
public class AsmShopOfferPlacementStrategy implements ShopOfferPlacementStrategy<AsmShopOfferPlacementData> {

    @Override
    public void place(String campaignId, AsmShopOfferPlacementData data, IOfferPresenter presenter) {

        // A shop widget gets its campaign id before it is added to the page.
        if (presenter != null && presenter.getActor() instanceof ANewShopWidget<?> newShopWidget) {
            newShopWidget.setCampaignId(campaignId);
        }

        // A null presenter still reaches the page, and its addOffer ignores it.
        NewAsmShopPage newAsmShopPage = PageManager.get(NewAsmShopPage.class);
        newAsmShopPage.addOffer(presenter, data.getGroupId(), data.getOrderWeight());
    }

    @Override
    public void remove(String campaignId, AsmShopOfferPlacementData data, IOfferPresenter presenter) {
        if (presenter == null) {
            return;
        }
        // Removal does nothing when the page has not been created, and it also guards against
        // PageManager returning a null page.
        if (!PageManager.pageExists(NewAsmShopPage.class)) {
            return;
        }
        NewAsmShopPage newAsmShopPage = PageManager.get(NewAsmShopPage.class);
        if (newAsmShopPage == null) {
            return;
        }
        newAsmShopPage.removeOffer(presenter);
    }
}
