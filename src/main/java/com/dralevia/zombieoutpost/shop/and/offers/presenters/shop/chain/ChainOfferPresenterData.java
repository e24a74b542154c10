/*
 * Holds the display settings for one chain offer card. It adds an art region name, three colors
 * and a card height to the fields the base class takes, and passes id, packId, title, saleValue
 * and showLimit straight to the base constructor.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chain;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;

public class ChainOfferPresenterData extends AShopPackOfferPresenterData {

    private final String iconPath;
    private final Color backgroundColor;
    private final Color lightDecorationColor;
    private final Color darkDecorationColor;

    /**
     * When the data is built by ChainOfferPresenterDataReader this is always positive, with 681 as
     * the fallback.
     */
    private final int cardHeight;

    public String getIconPath() {
        return iconPath;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getLightDecorationColor() {
        return lightDecorationColor;
    }

    public Color getDarkDecorationColor() {
        return darkDecorationColor;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    /**
     * No argument is checked here, so nulls and non-positive heights are stored exactly as given.
     */
    public ChainOfferPresenterData(String id, String packId, String title, String saleValue, String iconPath, Color backgroundColor, Color lightDecorationColor, Color darkDecorationColor, int cardHeight, boolean showLimit) {
        super(id, packId, title, saleValue, showLimit);
        this.iconPath = iconPath;
        this.backgroundColor = backgroundColor;
        this.lightDecorationColor = lightDecorationColor;
        this.darkDecorationColor = darkDecorationColor;
        this.cardHeight = cardHeight;
    }
}
