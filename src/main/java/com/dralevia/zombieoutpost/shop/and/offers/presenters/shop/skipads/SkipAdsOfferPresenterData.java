/*
 * Immutable holder for what this offer card needs beyond the shared shop-pack offer fields: the
 * icon drawable name, the background and decoration colors, and the card height. Its final fields
 * are exposed through Lombok getters.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.skipads;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;
import lombok.Getter;

@Getter
public class SkipAdsOfferPresenterData extends AShopPackOfferPresenterData {

    private final String iconPath;
    private final Color backgroundColor;
    private final Color decorationColor;
    /**
     * Always positive when built by SkipAdsOfferPresenterDataReader, which replaces zero or
     * negative values with 681.
     */
    private final int cardHeight;

    public SkipAdsOfferPresenterData(String id, String priceOfferId, String title, String saleValue, String iconPath, Color backgroundColor, Color decorationColor, int cardHeight, boolean showLimit) {
        super(id, priceOfferId, title, saleValue, showLimit);
        this.iconPath = iconPath;
        this.backgroundColor = backgroundColor;
        this.decorationColor = decorationColor;
        this.cardHeight = cardHeight;
    }
}
