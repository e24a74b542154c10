/*
 * Holds the fixed settings for one shop section: its name, an optional title, how many items go in
 * each row, a supplier of the section's widget, an optional shop tab and an ordering weight. All
 * fields are final and set once in the constructor, which replaces a null title and a non-positive
 * row size with defaults.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

/**
 * Immutable meta information describing how a shop category renders inside the UI.
 */
public final class ShopSectionData {

    private final String name;
    private final String title;
    private final int rowSize;
    private final Supplier<? extends AShopSectionWidget> widgetFactory;
    private final ShopManager.ShopTab shopTab;

    private final int orderWeight;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getRowSize() {
        return rowSize;
    }

    public Supplier<? extends AShopSectionWidget> getWidgetFactory() {
        return widgetFactory;
    }

    public ShopManager.ShopTab getShopTab() {
        return shopTab;
    }

    public int getOrderWeight() {
        return orderWeight;
    }

    public ShopSectionData(final String name,
                           final String title,
                           final int rowSize,
                           final Supplier<? extends AShopSectionWidget> widgetFactory,
                           final ShopManager.ShopTab shopTab,
                           int orderWeight) {
        this.name = name;
        // A null title becomes the empty string, which ShopSectionWidget treats as a section with
        // no banner.
        this.title = null == title ? "" : title;
        // Any row size of zero or less falls back to three; for example -1 gives 3, while 4 stays
        // 4.
        this.rowSize = rowSize <= 0 ? 3 : rowSize;
        this.widgetFactory = widgetFactory;
        this.shopTab = shopTab;
        this.orderWeight = orderWeight;
    }

    public ShopSectionData(final String name,
                           final String title,
                           final int rowSize,
                           final Supplier<? extends AShopSectionWidget> widgetFactory,
                           int orderWeight) {
        // Sections built through this constructor have no shop tab, so getShopTab returns null.
        this(name, title, rowSize, widgetFactory, null, orderWeight);
    }
}
