/*
 * Immutable presenter data for power-up pack offers. It adds a background color, a decoration
 * color, a card height and a duration in hours to the shared pack-offer fields passed to the
 * superclass.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.powerup;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;

public class PowerUpShopOfferPresenterData extends AShopPackOfferPresenterData {

	private final Color backgroundColor;
	private final Color decorationColor;
	private final int cardHeight;
	private final int durationHours;

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Color getDecorationColor() {
		return decorationColor;
	}

	public int getCardHeight() {
		return cardHeight;
	}

	public int getDurationHours() {
		return durationHours;
	}

	/**
	 * The values are stored exactly as given; defaults such as the 680 card height are applied by
	 * the reader.
	 */
	public PowerUpShopOfferPresenterData(String id, String campaignId, String title, String saleValue, Color backgroundColor, Color decorationColor, int cardHeight, int durationHours, boolean showLimit) {
		super(id, campaignId, title, saleValue, showLimit);
		this.backgroundColor = backgroundColor;
		this.decorationColor = decorationColor;
		this.cardHeight = cardHeight;
		this.durationHours = durationHours;
	}
}
