/*
 * Maps shop widget names to suppliers that produce ANewShopWidget instances, and
 * ShopOfferPresenterHandler uses it to build a presenter from the name in its data. A static
 * registry is filled once when the class loads. create looks a name up and calls its supplier,
 * returning null with a log entry for an empty or unknown name. Most entries construct a new
 * widget on every call, but the daily and weekly entries take instances from Pooling.WIDGET_POOL,
 * so those may be reused objects. Because register is public, other code can add names or replace
 * existing ones after the class loads.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.arena.ArenaPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chain.GrowthChainOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chain.PetChainOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chain.TacticalChainOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chapter.ChapterOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.permanent.PermanentProfitOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.powerup.PowerUpGearShopOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.powerup.PowerUpPetTacticalShopOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.skipads.SkipAdsOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ASMLteCurrencyShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ASMLteFreeChestOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ASMLteSaleOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ASMLteTimeSkipShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ASMShopChestWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.AdTicketWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ClassTicketShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.CurrencyShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.DailyOfferShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.FreeBlackVoucherWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.FreeChestOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.FreeGemsOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.FreeShovelsWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.MissionsItemOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShopCashWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShopChestWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShopDiamondWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShopHCWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShopLootWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShopMissionCurrencyWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.ShovelOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.StarterPackWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.VIPShopOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.WebshopNavigateShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.WeeklyOfferShopWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShopWidgetOfferPresenterFactory {

    private static final Logger log = LoggerFactory.getLogger(ShopWidgetOfferPresenterFactory.class);

    /**
     * Declared before the static block so that it, and the logger used by register, are
     * initialized before the registrations run.
     */
    private static final ObjectMap<String, ShopWidgetFactory> FACTORIES = new ObjectMap<>();

    static {
        register("ChapterOfferWidget", ChapterOfferWidget::new);

        // These suppliers obtain from the widget pool instead of constructing, so create can hand
        // back an instance that was used before.
        register("DailyOfferShopWidget", () -> Pooling.WIDGET_POOL.obtain(DailyOfferShopWidget.class));
        register("WeeklyOfferShopWidget", () -> Pooling.WIDGET_POOL.obtain(WeeklyOfferShopWidget.class));
        // The champion name is served by the same pooled class as the weekly name, so both names
        // produce the same widget type.
        register("WeeklyOfferChampionShopWidget", () -> Pooling.WIDGET_POOL.obtain(WeeklyOfferShopWidget.class));
        register("ShovelOfferWidget", ShovelOfferWidget::new);
        register("ShopMissionCurrencyWidget", ShopMissionCurrencyWidget::new);
        register("ShopLootWidget", ShopLootWidget::new);
        register("AdTicketWidget", AdTicketWidget::new);
        register("ShopChestWidget", ShopChestWidget::new);
        register("FreeChestOfferWidget", FreeChestOfferWidget::new);
        register("ShopDiamondWidget", ShopDiamondWidget::new);
        register("ShopHCWidget", ShopHCWidget::new);

        register("FreeGemsOfferWidget", FreeGemsOfferWidget::new);
        register("CurrencyShopWidget", CurrencyShopWidget::new);
        register("ClassTicketShopWidget", ClassTicketShopWidget::new);
        register("FreeBlackVoucherWidget", FreeBlackVoucherWidget::new);
        register("FreeShovelsWidget", FreeShovelsWidget::new);
        register("VIPShopOfferWidget", VIPShopOfferWidget::new);
        register("WebshopNavigateShopWidget", WebshopNavigateShopWidget::new);
        register("MissionsItemOfferWidget", MissionsItemOfferWidget::new);
        register("ShopCashWidget", ShopCashWidget::new);

        register("ASMShopChestWidget", ASMShopChestWidget::new);
        register("ASMLteCurrencyShopWidget", ASMLteCurrencyShopWidget::new);
        register("ASMLteTimeSkipShopWidget", ASMLteTimeSkipShopWidget::new);
        register("ASMLteFreeChestOfferWidget", ASMLteFreeChestOfferWidget::new);
        register("ASMLteSaleOfferWidget", ASMLteSaleOfferWidget::new);

        register("StarterPackWidget", StarterPackWidget::new);
        register("TacticalChainOfferWidget", TacticalChainOfferWidget::new);
        register("PetChainOfferWidget", PetChainOfferWidget::new);
        register("GrowthChainOfferWidget", GrowthChainOfferWidget::new);

        register("PermanentProfitOfferWidget", PermanentProfitOfferWidget::new);

        register("PowerUpGearShopOfferWidget", PowerUpGearShopOfferWidget::new);
        register("PowerUpPetTacticalShopOfferWidget", PowerUpPetTacticalShopOfferWidget::new);

        // PermanentProfitOfferWidget is registered a second time. put replaces the earlier entry
        // with the same constructor reference, so lookups behave the same.
        register("PermanentProfitOfferWidget", PermanentProfitOfferWidget::new);

        register("SkipAdsOfferWidget", SkipAdsOfferWidget::new);
        register("ArenaPackOfferWidget", ArenaPackOfferWidget::new);
    }

    @FunctionalInterface
    public interface ShopWidgetFactory {
        ANewShopWidget create();
    }

    private ShopWidgetOfferPresenterFactory() {
    }

    /**
     * Empty or null names and null factories are logged and ignored. A name that is already
     * present has its factory replaced, because ObjectMap.put overwrites the existing key.
     */
    public static void register(String widgetName, ShopWidgetFactory factory) {
        if (widgetName == null || widgetName.isEmpty()) {
            log.warn("Attempted to register shop widget with empty name.");
            return;
        }

        if (factory == null) {
            log.warn("Attempted to register shop widget '{}' with null factory.", widgetName);
            return;
        }

        FACTORIES.put(widgetName, factory);
    }

    /**
     * Returns null for a null or empty name or for a name that has no registered factory, logging
     * each case. Otherwise it returns whatever the supplier produces. For example,
     * "ShopCashWidget" yields a new ShopCashWidget, while "DailyOfferShopWidget" yields a pooled
     * DailyOfferShopWidget.
     */
    public static ANewShopWidget create(String widgetName) {
        if (widgetName == null || widgetName.isEmpty()) {
            log.warn("Missing shop widget name.");
            return null;
        }

        ShopWidgetFactory factory = FACTORIES.get(widgetName);
        if (factory == null) {
            log.error("Unregistered shop widget: {}", widgetName);
            return null;
        }

        return factory.create();
    }
}
