package com.dralevia.zombieoutpost.shop.and.offers.placements.shop;

import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;

/**
 * Interface for actual implementation of placing offers on a shop
 *
 * @param <T> the data type used for placement
 */
public interface ShopOfferPlacementStrategy<T extends AShopOfferPlacementData> {

    /**
     * Add an offer to a shop through the provided data.
     */
    void place(String campaignId, T data, IOfferPresenter presenter);

    /**
     * Remove an offer from the shop using the provided data.
     */
    void remove(String campaignId, T data, IOfferPresenter presenter);
}
