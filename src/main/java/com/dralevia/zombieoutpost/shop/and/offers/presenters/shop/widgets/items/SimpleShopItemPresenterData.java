/*
 * Immutable settings for a simple shop item card, filled once through the constructor.
 * SimpleShopItemPresenterDataReader builds them, and ShovelOfferWidget reads the icon, the special
 * flag and the colours.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.AShopWidgetOfferPresenterData;

public class SimpleShopItemPresenterData extends AShopWidgetOfferPresenterData {

    private final String title;
    private final String saleValue;
    private final String icon;
    private final String value;
    /**
     * The reader stores -1 here when the value is missing or cannot be parsed.
     */
    private final int fakePricePercent;
    private final boolean fillRow;
    private final boolean small;
    private final boolean multiDiamondPurchasable;
    private final int titleFormat;
    private final int bonusGems;
    private final boolean special;
    /**
     * All three colours may be null. ShovelOfferWidget then falls back to fixed colours for the
     * background and to white for the two decorations.
     */
    private final Color backgroundColor;
    private final Color leftDecorationColor;
    private final Color rightDecorationColor;

    public String getTitle() {
        return title;
    }

    public String getSaleValue() {
        return saleValue;
    }

    public String getIcon() {
        return icon;
    }

    public String getValue() {
        return value;
    }

    public int getFakePricePercent() {
        return fakePricePercent;
    }

    public boolean isFillRow() {
        return fillRow;
    }

    public boolean isSmall() {
        return small;
    }

    public boolean isMultiDiamondPurchasable() {
        return multiDiamondPurchasable;
    }

    public int getTitleFormat() {
        return titleFormat;
    }

    public int getBonusGems() {
        return bonusGems;
    }

    public boolean isSpecial() {
        return special;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getLeftDecorationColor() {
        return leftDecorationColor;
    }

    public Color getRightDecorationColor() {
        return rightDecorationColor;
    }

    public SimpleShopItemPresenterData(String id, String widgetId, String title, String saleValue, String icon,
                                       String value, int fakePricePercent, boolean fillRow, boolean small,
                                       boolean multiDiamondPurchasable, int titleFormat, int bonusGems,
                                       boolean special, Color backgroundColor, Color leftDecorationColor,
                                       Color rightDecorationColor, boolean showLimit) {
        // The id, the widget id and the limit flag are handed to the superclass.
        super(id, widgetId, showLimit);
        // A null title or sale value becomes an empty string, so those getters never return null.
        // The icon and the value are kept as given and may be null.
        this.title = title != null ? title : "";
        this.saleValue = saleValue != null ? saleValue : "";
        this.icon = icon;
        this.value = value;
        this.fakePricePercent = fakePricePercent;
        this.fillRow = fillRow;
        this.small = small;
        this.multiDiamondPurchasable = multiDiamondPurchasable;
        this.titleFormat = titleFormat;
        this.bonusGems = bonusGems;
        this.special = special;
        this.backgroundColor = backgroundColor;
        this.leftDecorationColor = leftDecorationColor;
        this.rightDecorationColor = rightDecorationColor;
    }
}
