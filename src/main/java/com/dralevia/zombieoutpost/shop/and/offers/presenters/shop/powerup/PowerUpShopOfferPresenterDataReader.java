/*
 * Turns an offer XML element into PowerUpShopOfferPresenterData, filling in a default for each
 * missing or unparsable field. A missing title or sale value becomes an empty string, and missing
 * colors become white.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

public final class PowerUpShopOfferPresenterDataReader {

	private PowerUpShopOfferPresenterDataReader() {
	}

	public static PowerUpShopOfferPresenterData parse(String campaignId, XmlReader.Element element) {
		// A null element yields null rather than data.
		if (element == null) {
			return null;
		}

		String id = element.getAttribute("id");
		XmlReader.Element titleElement = element.getChildByName("title");
		String title = titleElement != null ? titleElement.getText() : "";
		XmlReader.Element discountElement = element.getChildByName("saleValue");
		String saleValue = discountElement != null ? discountElement.getText() : "";
		XmlReader.Element showLimitElement = element.getChildByName("showLimit");
		// showLimit is true only when the child exists and its text equals "true", ignoring case.
		boolean showLimit = showLimitElement != null && Boolean.parseBoolean(showLimitElement.getText());
		// The durationHours attribute takes priority. Without it, the child element is used, and
		// that falls back to 0.
		int durationHours = element.getIntAttribute("durationHours", getIntChild(element, "durationHours", 0));

		XmlReader.Element colorsElement = element.getChildByName("colors");
		Color backgroundColor = colorsElement != null ? Color.valueOf(colorsElement.getAttribute("background", "#ffffff")) : Color.WHITE;
		Color decorationColor = colorsElement != null ? Color.valueOf(colorsElement.getAttribute("decorationColor", "#ffffff")) : Color.WHITE;
		// Card height is tried as an attribute, then as a child element. Any value that is
		// missing, unparsable or not positive becomes 680; for example, a child with text "abc"
		// gives -1, which then becomes 680.
		int cardHeight = element.getIntAttribute("cardHeight", -1);
		if (cardHeight <= 0) {
			XmlReader.Element heightElement = element.getChildByName("cardHeight");
			if (heightElement != null) {
				try {
					cardHeight = Integer.parseInt(heightElement.getText());
				} catch (NumberFormatException e) {
					cardHeight = -1;
				}
			}
		}
		if (cardHeight <= 0) {
			cardHeight = 680;
		}

		return new PowerUpShopOfferPresenterData(id, campaignId, title, saleValue, backgroundColor, decorationColor, cardHeight, durationHours, showLimit);
	}

	/**
	 * Returns the default for a null element, a missing child, or any exception while parsing the
	 * trimmed text.
	 */
	private static int getIntChild(XmlReader.Element element, String name, int defaultValue) {
		if (element == null) {
			return defaultValue;
		}
		XmlReader.Element child = element.getChildByName(name);
		if (child == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(child.getText().trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
