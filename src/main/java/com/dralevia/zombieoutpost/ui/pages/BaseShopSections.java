/*
 * Builds a fixed, ordered list of shop section definitions once, in a static initializer. Each
 * definition pairs a section id with its shop tab, title key, row size, order weight and an
 * optional widget factory. Callers read the list through getDefinitions, check ids with
 * hasDefinition, and turn a definition into a ShopSectionData with createSectionData. The list is
 * shared static state that is returned directly, so any change a caller makes to it is seen by
 * every later caller.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AShopSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.AdShopSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ClassTicketsSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.DailyOffersSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.DiamondShopSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ShopSectionData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.ShovelOfferSectionWidget;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.WeeklyOffersSectionWidget;

public final class BaseShopSections {

    /**
     * Entries keep the order in which the static block adds them, from dailyRepeatOffers first to
     * currencies last.
     */
    private static final Array<Definition> DEFINITIONS = new Array<Definition>();

    static {
        // The daily and weekly offer widgets are obtained from the shared widget pool, while the
        // other non-null factories construct a new widget on each call.
        DEFINITIONS.add(new Definition("dailyRepeatOffers", ShopManager.ShopTab.LIMITED_OFFERS, I18NKeys.DAILY_OFFERS.getKey(), 3, 0, () -> Pooling.WIDGET_POOL.obtain(DailyOffersSectionWidget.class)));
        DEFINITIONS.add(new Definition("weeklyRepeatOffers", ShopManager.ShopTab.LIMITED_OFFERS, I18NKeys.WEEKLY_OFFERS.getKey(), 3, 0, () -> Pooling.WIDGET_POOL.obtain(WeeklyOffersSectionWidget.class)));
        DEFINITIONS.add(new Definition("lootShovels", ShopManager.ShopTab.LIMITED_OFFERS, "", 3, 0, ShovelOfferSectionWidget::new));
        // This entry passes null as its factory, as do tradeCoins, chests, gems, bravecoins and
        // currencies, so code reading getWidgetFactory must handle null.
        DEFINITIONS.add(new Definition("consumables", ShopManager.ShopTab.CURRENCIES, I18NKeys.CONSUMABLE.getKey(), 3, 0, null));
        // Row size 2 here and for chests; every other entry uses 3.
        DEFINITIONS.add(new Definition("classTickets", ShopManager.ShopTab.CURRENCIES, I18NKeys.CLASS_TICKETS.getKey(), 2, 0, ClassTicketsSectionWidget::new));
        DEFINITIONS.add(new Definition("adtickets", ShopManager.ShopTab.CURRENCIES, I18NKeys.AD_TICKETS.getKey(), 3, 0, AdShopSectionWidget::new));
        // This is the only entry with order weight 1; every other entry uses 0.
        DEFINITIONS.add(new Definition("tradeCoins", ShopManager.ShopTab.TRADE, I18NKeys.TRADE_COINS.getKey(), 3, 1, null));
        DEFINITIONS.add(new Definition("chests", ShopManager.ShopTab.TRADE, I18NKeys.CRATES.getKey(), 2, 0, null));
        DEFINITIONS.add(new Definition("diamonds", ShopManager.ShopTab.DIAMOND_OFFERS, I18NKeys.DIAMONDS.getKey(), 3, 0, DiamondShopSectionWidget::new));
        DEFINITIONS.add(new Definition("gems", ShopManager.ShopTab.CURRENCIES, I18NKeys.GEMS.getKey(), 3, 0, null));
        DEFINITIONS.add(new Definition("bravecoins", ShopManager.ShopTab.CURRENCIES, I18NKeys.BRAVE_COINS.getKey(), 3, 0, null));
        DEFINITIONS.add(new Definition("currencies", ShopManager.ShopTab.CURRENCIES, I18NKeys.CURRENCIES.getKey(), 3, 0, null));
    }

    /**
     * The private constructor stops instantiation, since the class exposes only static members.
     */
    private BaseShopSections() {
    }

    /**
     * Returns the live array rather than a copy, so callers must not add, remove or reorder
     * entries.
     */
    public static Array<Definition> getDefinitions() {
        return DEFINITIONS;
    }

    /**
     * A null or empty id returns false without scanning. Otherwise the list is scanned linearly
     * with a case-sensitive match, so "adtickets" is found but "adTickets" is not.
     */
    public static boolean hasDefinition(String sectionId) {
        if (sectionId == null || sectionId.isEmpty()) {
            return false;
        }

        for (Definition definition : DEFINITIONS) {
            if (sectionId.equals(definition.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the definition's fields into a new ShopSectionData and passes the factory through
     * unchanged, even when it is null. A null definition throws NullPointerException on the first
     * field access.
     */
    public static ShopSectionData createSectionData(Definition definition) {
        return new ShopSectionData(
                definition.id,
                definition.title,
                definition.rowSize,
                definition.widgetFactory,
                definition.tab,
                definition.orderWeight
        );
    }

    /**
     * The fields are final and the constructor is private, so definitions can only be created in
     * BaseShopSections' static block and never change afterwards.
     */
    public static final class Definition {
        private final String id;
        private final ShopManager.ShopTab tab;
        private final String title;
        private final int rowSize;
        private final int orderWeight;
        private final Supplier<? extends AShopSectionWidget> widgetFactory;

        public String getId() {
            return id;
        }

        public ShopManager.ShopTab getTab() {
            return tab;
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

        private Definition(String id, ShopManager.ShopTab tab, String title, int rowSize, int orderWeight, Supplier<? extends AShopSectionWidget> widgetFactory) {
            this.id = id;
            this.tab = tab;
            this.title = title;
            this.rowSize = rowSize;
            this.orderWeight = orderWeight;
            this.widgetFactory = widgetFactory;
        }
    }
}
