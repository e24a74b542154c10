/*
 * Turns one offer XML element into ChapterOfferPresenterData, giving a default for each missing
 * child or attribute so that absent markup still yields a complete object. The offer type comes
 * from the caller, and every other field is read from the element's own children and attributes.
 * The size lookup goes into a helper because it checks several sources in turn.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chapter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chapter.ChapterOfferPresenterData.SizeConfig;

import java.util.Locale;

public final class ChapterOfferPresenterDataReader {

    private ChapterOfferPresenterDataReader() {
    }

	/**
	 * A null node gives null rather than an object. The id is read from the element's own "id"
	 * attribute and is not defaulted, so it can be null.
	 */
	public static AOfferPresenterData parse(String offerType, XmlReader.Element offerPresenterDataNode) {
		if (offerPresenterDataNode == null) {
			return null;
		}

		final String offerId = offerPresenterDataNode.getAttribute("id");

		XmlReader.Element titleNode = offerPresenterDataNode.getChildByName("title");
		String titleKey = titleNode != null ? titleNode.getText() : ""; // Ensure empty string instead of null

		XmlReader.Element iconNode = offerPresenterDataNode.getChildByName("icon");
		String iconPath = iconNode != null ? iconNode.getText() : "ui-chapter-offer-art-template"; // Fallback default

		// Get colors and default to white if missing
		XmlReader.Element colorsNode = offerPresenterDataNode.getChildByName("colors");
		// A colors element that lacks one attribute parses the "#ffffff" default, so a missing
		// attribute and a missing colors element both end in white.
		Color backgroundColor = (colorsNode != null) ? Color.valueOf(colorsNode.getAttribute("background", "#ffffff")) : Color.WHITE;
		Color gradientColor = (colorsNode != null) ? Color.valueOf(colorsNode.getAttribute("gradient", "#ffffff")) : Color.WHITE;
		Color lightDecorationColor = (colorsNode != null) ? Color.valueOf(colorsNode.getAttribute("lightDecorationColor", "#ffffff")) : Color.WHITE;
		Color darkDecorationColor = (colorsNode != null) ? Color.valueOf(colorsNode.getAttribute("darkDecorationColor", "#ffffff")) : Color.WHITE;

		XmlReader.Element saleValueNode = offerPresenterDataNode.getChildByName("saleValue");
		String saleValue = saleValueNode != null ? saleValueNode.getText() : "";

        SizeConfig sizeConfig = parseSizeConfig(offerPresenterDataNode);

        XmlReader.Element showOfferLimitNode = offerPresenterDataNode.getChildByName("showLimit");
		// Boolean.parseBoolean accepts "true" in any letter case. A missing showLimit element, or
		// any other text, leaves the limit hidden.
		boolean showOfferLimit = showOfferLimitNode != null && Boolean.parseBoolean(showOfferLimitNode.getText());

		return new ChapterOfferPresenterData(
				offerId,
				offerType,
				titleKey,
				saleValue,
				iconPath,
				backgroundColor,
				gradientColor,
				lightDecorationColor,
				darkDecorationColor,
                sizeConfig,
				showOfferLimit
		);
	}

    /**
     * Resolves the size in priority order: non-empty "size" child text, then "config" child text,
     * then the "config" attribute, then MEDIUM. Text is upper-cased with the English locale so
     * "big" maps to BIG whatever the device locale, and text naming no constant makes valueOf
     * throw IllegalArgumentException. Example: an empty size child plus a config child reading
     * "big" skips the size and returns BIG.
     */
    private static SizeConfig parseSizeConfig (XmlReader.Element offerPresenterDataNode) {
        XmlReader.Element sizeNode = offerPresenterDataNode.getChildByName("size");
        if (sizeNode != null) {
            String text = sizeNode.getText();
            if (text != null && !text.isEmpty()) {
                return SizeConfig.valueOf(text.toUpperCase(Locale.ENGLISH));
            }
        }

        XmlReader.Element configNode = offerPresenterDataNode.getChildByName("config");
        // When a config child exists, its text is used even if empty and the attribute is never
        // read. Null or empty text then falls through to MEDIUM below.
        String configValue = (configNode != null)
                ? configNode.getText()
                : offerPresenterDataNode.getAttribute("config", SizeConfig.MEDIUM.name());

        if (configValue != null && !configValue.isEmpty()) {
            return SizeConfig.valueOf(configValue.toUpperCase(Locale.ENGLISH));
        } else {
            return SizeConfig.MEDIUM;
        }
    }
}
