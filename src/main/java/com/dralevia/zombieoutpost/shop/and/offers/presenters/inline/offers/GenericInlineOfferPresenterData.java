/*
 * Immutable display settings for an inline offer whose widget has no dedicated parser: a title,
 * four colors and a price percentage, set once in the constructor and only read through getters.
 * GenericInlineOfferPresenterDataReader fills it from XML and substitutes white for missing colors
 * and -1 for a missing percentage.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.badlogic.gdx.graphics.Color;

public class GenericInlineOfferPresenterData extends InlineOfferPresenterData {

    private final String title;
    private final Color decorationColor;
    private final Color glowColor1;
    private final Color glowColor2;
    private final Color innerBorderColor;
    /**
     * Comes from the fakePricePercent XML child; the reader stores -1 when that child or its text
     * is absent.
     */
    private final int fakePricePercent;

    public String getTitle() {
        return title;
    }

    public Color getDecorationColor() {
        return decorationColor;
    }

    public Color getGlowColor1() {
        return glowColor1;
    }

    public Color getGlowColor2() {
        return glowColor2;
    }

    public Color getInnerBorderColor() {
        return innerBorderColor;
    }

    public int getFakePricePercent() {
        return fakePricePercent;
    }

    public GenericInlineOfferPresenterData(String id, String widgetName, String title, Color decorationColor,
                                           Color glowColor1, Color glowColor2, Color innerBorderColor,
                                           int fakePricePercent) {
        super(id, widgetName);
        this.title = title;
        this.decorationColor = decorationColor;
        this.glowColor1 = glowColor1;
        this.glowColor2 = glowColor2;
        this.innerBorderColor = innerBorderColor;
        this.fakePricePercent = fakePricePercent;
    }
}
