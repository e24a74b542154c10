/*
 * Immutable presentation data for one chapter offer card: the inherited offer id, type, title,
 * sale value and limit flag, plus an icon path, four decoration colors and a size choice. The
 * reader in this package builds it from XML, and the chapter widget reads it to set the card
 * height, color the builder and pick a decoration layout.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chapter;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;

public class ChapterOfferPresenterData extends AShopPackOfferPresenterData {

	private final String iconPath;
    private final Color backgroundColor;
	private final Color gradientColor;
	private final Color lightDecorationColor;
	private final Color darkDecorationColor;
    /**
     * The size choice sets the card cell height and also decides which decoration set the widget
     * draws. The reader in this package falls back to MEDIUM rather than passing null.
     */
    private final SizeConfig sizeConfig;

    public String getIconPath() {
        return iconPath;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getGradientColor() {
        return gradientColor;
    }

    public Color getLightDecorationColor() {
        return lightDecorationColor;
    }

    public Color getDarkDecorationColor() {
        return darkDecorationColor;
    }

    public SizeConfig getSizeConfig () {
        return sizeConfig;
    }

    public ChapterOfferPresenterData(String offerId,
                                     String offerType,
                                     String title,
                                     String saleValue,
                                     String iconPath,
                                     Color backgroundColor,
                                     Color gradientColor,
                                     Color lightDecorationColor,
                                     Color darkDecorationColor,
                                     SizeConfig sizeConfig,
                                     boolean showOfferLimit) {
		// Title and sale value are kept by the pack base class, and the id, type and limit flag
		// are passed further up.
		super(offerId, offerType, title, saleValue, showOfferLimit);
		this.iconPath = iconPath;
        this.backgroundColor = backgroundColor;
		this.gradientColor = gradientColor;
		this.lightDecorationColor = lightDecorationColor;
		this.darkDecorationColor = darkDecorationColor;
        this.sizeConfig = sizeConfig;
    }

    /**
     * The widget applies the carried height to its card cell. BIG is the taller card at 861 and is
     * the only size whose decorations also use the light color and the big pattern.
     */
    public enum SizeConfig {
        BIG(861),
        MEDIUM(681);

        private final int cardHeight;

        public int getCardHeight() {
            return cardHeight;
        }

        SizeConfig(int cardHeight) {
            this.cardHeight = cardHeight;
        }
    }
}
