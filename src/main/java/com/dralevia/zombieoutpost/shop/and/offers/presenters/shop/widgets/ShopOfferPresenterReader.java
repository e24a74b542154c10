/*
 * Reads a shop offer presenter from XML by dispatching on the text of its <widget> child. A static
 * registry maps each widget name to a parser method reference and is filled once when the class
 * loads. parse checks the element, finds the widget name, looks up the parser and passes it both
 * the name and the whole presenter element. Any missing piece is logged and returns null rather
 * than throwing. The class has only static members and a private constructor.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.arena.ArenaPackPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chain.ChainOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chapter.ChapterOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.permanent.PermanentProfitOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.powerup.PowerUpShopOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.skipads.SkipAdsOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.MissionsItemOfferPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.SimpleShopItemPresenterDataReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.StarterPackOfferPresenterDataReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShopOfferPresenterReader {

    private static final Logger log = LoggerFactory.getLogger(ShopOfferPresenterReader.class);

    /**
     * Must be declared above the static block: static initializers run in textual order, so the
     * map and the logger already exist when registerParser runs there.
     */
    private static final ObjectMap<String, PresenterParser> PARSERS = new ObjectMap<>();

    static {
        registerParser("ChapterOfferWidget", ChapterOfferPresenterDataReader::parse);

        // Many names share SimpleShopItemPresenterDataReader. The matched name is passed to the
        // parser so that a shared parser still learns which widget it is reading.
        registerParser("DailyOfferShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("WeeklyOfferShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("WeeklyOfferChampionShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ShovelOfferWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ShopMissionCurrencyWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ShopLootWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("AdTicketWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ShopChestWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("FreeChestOfferWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ShopDiamondWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ShopHCWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("FreeGemsOfferWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("CurrencyShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ClassTicketShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("FreeBlackVoucherWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("FreeShovelsWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("VIPShopOfferWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("WebshopNavigateShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("MissionsItemOfferWidget", MissionsItemOfferPresenterDataReader::parse);
        registerParser("StarterPackWidget", StarterPackOfferPresenterDataReader::parse);

        registerParser("TacticalChainOfferWidget", ChainOfferPresenterDataReader::parse);
        registerParser("PetChainOfferWidget", ChainOfferPresenterDataReader::parse);
        registerParser("GrowthChainOfferWidget", ChainOfferPresenterDataReader::parse);

        registerParser("PermanentProfitOfferWidget", PermanentProfitOfferPresenterDataReader::parse);

        registerParser("ShopCashWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ASMShopChestWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ASMLteCurrencyShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ASMLteTimeSkipShopWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ASMLteFreeChestOfferWidget", SimpleShopItemPresenterDataReader::parse);
        registerParser("ASMLteSaleOfferWidget", SimpleShopItemPresenterDataReader::parse);

        registerParser("PowerUpGearShopOfferWidget", PowerUpShopOfferPresenterDataReader::parse);
        registerParser("PowerUpPetTacticalShopOfferWidget", PowerUpShopOfferPresenterDataReader::parse);

        registerParser("SkipAdsOfferWidget", SkipAdsOfferPresenterDataReader::parse);
        registerParser("ArenaPackOfferWidget", ArenaPackPresenterDataReader::parse);

    }

    private ShopOfferPresenterReader() {
    }

    /**
     * Given <presenter id="x"><widget>ShopLootWidget</widget></presenter>, the widget text
     * "ShopLootWidget" selects SimpleShopItemPresenterDataReader.parse, which is called with that
     * name and the presenter element. A null element, a missing <widget> child or an unregistered
     * name each log and return null, and the id is read only for the log message.
     */
    public static AOfferPresenterData parse(XmlReader.Element presenter) {
        if (presenter == null) {
            log.warn("Missing presenter data.");
            return null;
        }

        String presenterId = presenter.getAttribute("id");
        XmlReader.Element widgetElement = presenter.getChildByName("widget");
        if (widgetElement == null) {
            log.warn("Missing <widget> definition for presenter id: {}", presenterId);
            return null;
        }

        String widgetName = widgetElement.getText();
        PresenterParser parser = PARSERS.get(widgetName);
        if (parser == null) {
            log.error("Unregistered shop offer presenter widget: {}", widgetName);
            return null;
        }

        // The parser gets the whole presenter element, not only the widget child, so it can read
        // any other child elements it needs.
        return parser.parse(widgetName, presenter);
    }

    /**
     * Empty or null names and null parsers are logged and skipped. Registering a name again
     * replaces its parser, because ObjectMap.put overwrites the existing key.
     */
    private static void registerParser(String widgetName, PresenterParser parser) {
        if (widgetName == null || widgetName.isEmpty()) {
            log.warn("Attempted to register presenter parser with empty widget name.");
            return;
        }

        if (parser == null) {
            log.warn("Attempted to register presenter parser '{}' with null parser.", widgetName);
            return;
        }

        PARSERS.put(widgetName, parser);
    }

    /**
     * Matches the shape of the static parse(String, Element) methods registered above, so they can
     * be stored as method references.
     */
    private interface PresenterParser {
        AOfferPresenterData parse(String widgetName, XmlReader.Element presenter);
    }
}
