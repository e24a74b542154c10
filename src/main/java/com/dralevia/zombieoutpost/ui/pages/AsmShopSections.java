/*
 * Holds a fixed static list of five shop section definitions and turns each one into
 * ShopSectionData. Each definition carries an id, a localization key for its title, a row size, an
 * order weight and an optional widget factory; only the ad ticket section supplies a factory, and
 * the others pass null.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AShopSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AdShopSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ShopSectionData;

public final class AsmShopSections {

    private static final Array<Definition> DEFINITIONS = new Array<>();

    static {
        // List order is not weight order: the weights run gems 1, adtickets 2, time skip 3,
        // upgrade currency 4 and chests 5.
        DEFINITIONS.add(new Definition("asmLteTimeSkip", I18NKeys.TIME_SKIP.getKey(), 3, 3, null));
        DEFINITIONS.add(new Definition("asmLteChests", I18NKeys.CRATES.getKey(), 3, 5, null));
        DEFINITIONS.add(new Definition("gems", I18NKeys.GEMS.getKey(), 3, 1, null));
        DEFINITIONS.add(new Definition("adtickets", I18NKeys.AD_TICKETS.getKey(), 3, 2, AdShopSectionWidget::new));
        DEFINITIONS.add(new Definition("asmLteUC", I18NKeys.UPGRADE_CURRENCY.getKey(), 3, 4, null));
    }

    private AsmShopSections() {
        // Utility class
    }

    /**
     * Returns the shared static array itself, not a copy, so any change made by a caller is seen
     * by every later caller.
     */
    public static Array<Definition> getDefinitions() {
        return DEFINITIONS;
    }

    public static ShopSectionData createSectionData(Definition definition) {
        // ShopSectionData takes the widget factory before the order weight, unlike the Definition
        // constructor.
        return new ShopSectionData(definition.id, definition.title, definition.rowSize, definition.widgetFactory, definition.orderWeight);
    }

    public static final class Definition {
        private final String id;
        private final String title;
        private final int rowSize;
        private final int orderWeight;
        private final Supplier<? extends AShopSectionWidget> widgetFactory;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getRowSize() {
            return rowSize;
        }

        public int getOrderWeight() {
            return orderWeight;
        }

        public Supplier<? extends AShopSectionWidget> getWidgetFactory() {
            return widgetFactory;
        }

        /**
         * Private, so the static block above is the only place where definitions are created.
         */
        private Definition(String id, String title, int rowSize, int orderWeight, Supplier<? extends AShopSectionWidget> widgetFactory) {
            this.id = id;
            this.title = title;
            this.rowSize = rowSize;
            this.orderWeight = orderWeight;
            this.widgetFactory = widgetFactory;
        }
    }
}
