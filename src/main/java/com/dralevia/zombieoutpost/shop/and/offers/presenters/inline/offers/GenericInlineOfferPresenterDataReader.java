/*
 * Builds a GenericInlineOfferPresenterData from an XML presenter element, reading each field from
 * a child element of the same name and using a default when the child or its text is missing.
 * InlineOfferPresenterReader calls it for widget names with no registered parser and as the retry
 * when a specialised parser returns null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

public final class GenericInlineOfferPresenterDataReader {

    private GenericInlineOfferPresenterDataReader() {}

    /**
     * Returns null only for a null element; otherwise it builds data, with each color parsed from
     * hex text by Color.valueOf.
     */
    public static GenericInlineOfferPresenterData parse(String id, String widgetName, XmlReader.Element element) {
        if (element == null) {
            return null;
        }

        XmlReader.Element titleElement = element.getChildByName("title");
        // A missing title becomes the empty string rather than null.
        String title = (titleElement != null && titleElement.getText() != null) ? titleElement.getText() : "";

        XmlReader.Element decorationColorElement = element.getChildByName("decorationColor");
        Color decorationColor = Color.valueOf((decorationColorElement != null && decorationColorElement.getText() != null) ?
                decorationColorElement.getText() : "#ffffff");

        XmlReader.Element glowColor1Element = element.getChildByName("glowColor1");
        Color glowColor1 = Color.valueOf((glowColor1Element != null && glowColor1Element.getText() != null) ?
                glowColor1Element.getText() : "#ffffff");

        XmlReader.Element glowColor2Element = element.getChildByName("glowColor2");
        Color glowColor2 = Color.valueOf((glowColor2Element != null && glowColor2Element.getText() != null) ?
                glowColor2Element.getText() : "#ffffff");

        XmlReader.Element innerBorderColorElement = element.getChildByName("innerBorderColor");
        Color innerBorderColor = Color.valueOf((innerBorderColorElement != null && innerBorderColorElement.getText() != null) ?
                innerBorderColorElement.getText() : "#ffffff");

        XmlReader.Element fakePricePercentElement = element.getChildByName("fakePricePercent");
        // A missing percentage becomes -1; present text is parsed as it stands, so "30" yields 30,
        // while text with spaces or a percent sign makes Integer.parseInt throw
        // NumberFormatException.
        int fakePricePercent = (fakePricePercentElement != null && fakePricePercentElement.getText() != null) ?
                Integer.parseInt(fakePricePercentElement.getText()) : -1;

        return new GenericInlineOfferPresenterData(id, widgetName, title, decorationColor, glowColor1, glowColor2,
                innerBorderColor, fakePricePercent);
    }
}
