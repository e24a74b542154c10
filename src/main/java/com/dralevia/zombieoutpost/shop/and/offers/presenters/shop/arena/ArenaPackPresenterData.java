/*
 * Immutable presenter data for arena pack offers. It adds a Spine asset name, three colours and a
 * card height to the common pack fields, which are passed to the parent.
 * ArenaPackPresenterDataReader builds it from XML, and ArenaPackOfferWidget reads it when building
 * the card.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.arena;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;

public class ArenaPackPresenterData extends AShopPackOfferPresenterData {

    /**
     * Null when the XML gives no usable spine text. The widget then builds no art overlay.
     */
    private final String spineName;
    private final Color backgroundColor;
    private final Color lightDecorationColor;
    private final Color darkDecorationColor;
    /**
     * Always positive when built by the reader, which falls back to 681.
     */
    private final int cardHeight;

    public String getSpineName() {
        return spineName;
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

    public ArenaPackPresenterData(String id, String sectionName, String title, String saleValue,
                                  String spineName, Color backgroundColor, Color lightDecorationColor,
                                  Color darkDecorationColor, int cardHeight, boolean showLimit) {
        super(id, sectionName, title, saleValue, showLimit);
        this.spineName = spineName;
        this.backgroundColor = backgroundColor;
        this.lightDecorationColor = lightDecorationColor;
        this.darkDecorationColor = darkDecorationColor;
        this.cardHeight = cardHeight;
    }
}
