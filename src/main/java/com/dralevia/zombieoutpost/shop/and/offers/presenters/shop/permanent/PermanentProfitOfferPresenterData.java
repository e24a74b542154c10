/*
 * Holds, in final fields, the display settings of a permanent profit shop card: icon path,
 * background and decoration colours, and card height. The offer id, shop location, title,
 * description and limit flag are handed to the base class. The reader below builds it from XML,
 * and the widget reads it while building its card.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.permanent;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;

public class PermanentProfitOfferPresenterData extends AShopPackOfferPresenterData {

    private final String iconPath;
    private final Color backgroundColor;
    private final Color decorationColor;
    private final int cardHeight;

    public String getIconPath() {
        return iconPath;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getDecorationColor() {
        return decorationColor;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    /**
     * cardHeight is stored as given. The reader replaces zero and negative values before calling
     * this.
     */
    public PermanentProfitOfferPresenterData(String offerId, String shopLocationId, String title, String description, String iconPath, Color backgroundColor, Color decorationColor, int cardHeight, boolean showLimit) {
        super(offerId, shopLocationId, title, description, showLimit);

        this.iconPath = iconPath;
        this.backgroundColor = backgroundColor;
        this.decorationColor = decorationColor;
        this.cardHeight = cardHeight;
    }
}
