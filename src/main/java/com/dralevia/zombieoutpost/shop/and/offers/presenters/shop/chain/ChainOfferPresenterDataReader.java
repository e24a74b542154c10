/*
 * Builds a ChainOfferPresenterData from one XML offer element. Each field is read from an optional
 * child element, and a default is substituted when that child is absent. Only the colors and the
 * card height are turned into non-string types. Title, art region name and sale value are kept as
 * the element's raw text.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

public class ChainOfferPresenterDataReader {
    private ChainOfferPresenterDataReader() {}

    public static ChainOfferPresenterData parse(String packId, XmlReader.Element element) {
        if (element == null) return null;

        // The id is read with no default, unlike every other field. packId comes from the caller,
        // not from the XML.
        String id = element.getAttribute("id");
        XmlReader.Element titleEl = element.getChildByName("title");
        String title = titleEl != null ? titleEl.getText() : "";

        XmlReader.Element iconEl = element.getChildByName("icon");
        String iconPath = iconEl != null ? iconEl.getText() : "ui-chapter-offer-art-template";

        XmlReader.Element colorsEl = element.getChildByName("colors");
        // Each color has two fallbacks. When there is no colors element, the WHITE constant is
        // used. When the element exists but lacks the attribute, the default hex text is parsed
        // instead.
        Color backgroundColor = colorsEl != null ? Color.valueOf(colorsEl.getAttribute("background", "#ffffff")) : Color.WHITE;
        Color lightDecorationColor = colorsEl != null ? Color.valueOf(colorsEl.getAttribute("lightDecorationColor", "#ffffff")) : Color.WHITE;
        Color darkDecorationColor = colorsEl != null ? Color.valueOf(colorsEl.getAttribute("darkDecorationColor", "#ffffff")) : Color.WHITE;

        XmlReader.Element saleEl = element.getChildByName("saleValue");
        String saleValue = saleEl != null ? saleEl.getText() : "";

        XmlReader.Element showLimitEl = element.getChildByName("showLimit");
        // The limit is shown only when the text is "true" in any letter case. A missing element,
        // empty text or any other word gives false.
        boolean showLimit = showLimitEl != null && Boolean.parseBoolean(showLimitEl.getText());

        // parse cardHeight - support both attribute and child element, fallback to 681
        int parsedCardHeight = element.getIntAttribute("cardHeight", -1);
        // The attribute is used only when it is positive. A missing, zero or negative attribute
        // falls through to the child element, so cardHeight="0" together with a child element
        // holding 700 yields 700.
        if (parsedCardHeight <= 0) {
            XmlReader.Element cardHeightEl = element.getChildByName("cardHeight");
            if (cardHeightEl != null) {
                try {
                    parsedCardHeight = Integer.parseInt(cardHeightEl.getText());
                } catch (NumberFormatException ignored) {
                    // Non-numeric or missing child text counts as no value instead of aborting the
                    // whole parse.
                    parsedCardHeight = -1;
                }
            }
        }
        // This last guard catches every case left over: no attribute, no child, or bad or
        // non-positive child text. For example, a child value of -5 ends as 681.
        if (parsedCardHeight <= 0) parsedCardHeight = 681;

        return new ChainOfferPresenterData(id, packId, title, saleValue, iconPath, backgroundColor, lightDecorationColor, darkDecorationColor, parsedCardHeight, showLimit);
    }
}
