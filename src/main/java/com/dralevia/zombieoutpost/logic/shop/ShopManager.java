/*
 * Finds and opens the shop page for the current navigation state and scrolls it to offers.
 * Campaign lookups turn a campaign id into a shop offer id through OffersManager, then check that
 * the current page actually holds an item with that id. The class also keeps the free chest
 * cooldown for the event mode, set from its balance. It defines the ShopTab enum, whose tabs carry
 * an id, an unlock check based on the player's global level, and display data. The constructor
 * registers the instance with the event module.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.utils.Checker;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.tutorial.features.ShopFeature;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.NewAsmShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.pages.AShopPage;
import com.dralevia.zombieoutpost.ui.widgets.BaseShopTabsContainer;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(ShopManager.class);

    /**
     * Derived in setASMBalance; zero when no balance has been set or it was cleared with null.
     */
    private int asmLteFreeChestCoolDown;


    /**
     * These values match the level checks written as literals in the ShopTab lambdas below.
     */
    public static final int DIAMOND_OFFERS_UNLOCK_LEVEL = 1;
    public static final int LIMITED_OFFERS_UNLOCK_LEVEL = 2;
    public static final int SPECIAL_OFFERS_UNLOCK_LEVEL = 1;

    public ShopManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public int getAsmLteFreeChestCoolDown () {
        return asmLteFreeChestCoolDown;
    }

    public void setASMBalance(ASMLteBalance asmBalance) {
        if(asmBalance == null) {
            asmLteFreeChestCoolDown = 0;
            return;
        }

        // The int cast applies to the balance value before it is multiplied by 3600.
        asmLteFreeChestCoolDown = (int) asmBalance.getFreeChestCoolDown() * 3600;
    }

    /**
     * Finds item in current shop page by campaign id
     * @param campaignId
     * @return shop offer id of the campaign, or null if not found
     */
    public String findItemByCampaignId(String campaignId) {
        // The offer id is returned only if the current page also shows it, so the same campaign
        // can be found on one page and not on another.
        String foundShopOfferId = OffersManager.getShopOfferId(campaignId);

        if(foundShopOfferId == null || foundShopOfferId.isEmpty()){
            return null;
        }

        Actor itemFound = findItemInCurrentShopPage(foundShopOfferId);
        if (itemFound == null) {
            return null;
        }
        return foundShopOfferId;
    }

    /**
     * Each page type has its own lookup: BaseShopPage uses findItemById, while NewAsmShopPage and
     * any other AShopPage use getItemById.
     */
    private static Actor findItemInCurrentShopPage(String shopOfferId) {
        AShopPage shopPage = getCurrentShopPage();
        if (shopPage == null || shopOfferId == null || shopOfferId.isEmpty()) {
            return null;
        }

        if(shopPage instanceof BaseShopPage) {
            BaseShopPage baseShopPage = (BaseShopPage) shopPage;
            return baseShopPage.findItemById(shopOfferId);
        } else if(shopPage instanceof NewAsmShopPage) {
            NewAsmShopPage newAsmShopPage = (NewAsmShopPage) shopPage;
            return newAsmShopPage.getItemById(shopOfferId);
        } else {
            return shopPage.getItemById(shopOfferId);
        }
    }

    public static boolean hasItemInCurrentShopPage(String campaignId) {
        ShopManager shopManager = API.get(ShopManager.class);
        // With no registered manager, the campaign counts as absent.
        if (shopManager == null) return false;
        return shopManager.findItemByCampaignId(campaignId)!=null;
    }

    /**
     * Returns early unless the shop tutorial feature is active. Otherwise it closes all dialogs
     * and trade popups before the lookup, so they stay closed even when the offer is not found. It
     * then shows the page if it is hidden and scrolls to the offer.
     */
    public static void showAndNavigateToCampaign(String campaignId) {
        if (campaignId==null || campaignId.isEmpty()) {
            return;
        }

        TutorialFeatureManager tutorialMngr = API.get(TutorialFeatureManager.class);
        ShopFeature shopFeature = tutorialMngr.getFeature(ShopFeature.class);
        if (shopFeature.getState() != TutorialFeatureManager.FeatureState.ACTIVE){
            return;//we have smth more important at the moment
        }

        DialogManager.closeAll();
        TradePopupManager.hideAll();

        ShopManager shopManager = API.get(ShopManager.class);
        if (shopManager==null){
            return;
        }
        String shopOffer = shopManager.findItemByCampaignId(campaignId);
        if(shopOffer == null){
            return;
        }
        AShopPage shopPage = getCurrentShopPage();
        if (shopPage==null){
            return; //< no pages for current nav state.
        }
        if (!shopPage.isShown()) {
            PageManager.show(shopPage);
        }
        shopPage.scrollTo(shopOffer);
    }


    /**
     * Same page selection as campaign navigation, but with no campaign check; the page itself
     * decides where to scroll.
     */
    public static void showAndScrollToRelevant() {
        AShopPage shopPage = getCurrentShopPage();
        if (shopPage==null) return;

        if(!shopPage.isShown()) {
            PageManager.show(shopPage);
        }

        shopPage.scrollToRelevant();
    }

    /**
     * ASM maps to NewAsmShopPage, TRADE and HOME share BaseShopPage, and any other state returns
     * null, which callers treat as having no shop.
     */
    public static AShopPage getCurrentShopPage() {
        Navigation navigation = API.get(Navigation.class);

        Navigation.NavigationState state = navigation.getState();

        AShopPage shopPage = null;

        switch (state) {
            case ASM:
                shopPage = PageManager.get(NewAsmShopPage.class);
                break;
            case TRADE:
                shopPage = PageManager.get(BaseShopPage.class);
                break;
            case HOME:
                shopPage = PageManager.get(BaseShopPage.class);
                break;
            default:
                break;
        }
        return shopPage;
    }

    /**
     * Each tab carries an id matched against offer data, an unlock Checker, and display data with
     * icons and a localization key.
     */
    public enum ShopTab implements ShopOffersData.ShopTabProvider {

        /**
         * DEFAULT, TRADE and CURRENCIES are always unlocked.
         */
        DEFAULT("default", () -> true, new BaseShopTabsContainer.ShopTabData("ui-shop-special-offer-active-icon","ui-shop-special-offer-active-icon", "")),

        SPECIAL_OFFERS("special-offers", () -> {
            SaveData saveData = API.get(SaveData.class);
            PlayerData playerData = saveData.get();
            return playerData.globalLevel >= 1;
        }, new BaseShopTabsContainer.ShopTabData("ui-shop-special-offer-active-icon", "ui-shop-special-offer-active-icon", I18NKeys.SHOP_TAB_SPECIAL_OFFERS.getKey())),

        DIAMOND_OFFERS("diamond-offers", () -> {
            SaveData saveData = API.get(SaveData.class);
            PlayerData playerData = saveData.get();
            return playerData.globalLevel >= 1;
        }, new BaseShopTabsContainer.ShopTabData("ui-shop-pack-offer-active-icon","ui-shop-pack-offer-active-icon", I18NKeys.SHOP_TAB_DIAMOND_OFFERS.getKey())),

        /**
         * Unlocks only from global level 2, while the other level-gated tabs need level 1.
         */
        LIMITED_OFFERS("limited-offers", () -> {
            SaveData saveData = API.get(SaveData.class);
            PlayerData playerData = saveData.get();
            return playerData.globalLevel >= 2;
        }, new BaseShopTabsContainer.ShopTabData("ui-shop-limited-offers-active-icon",  "ui-shop-limited-offers-active-icon", I18NKeys.SHOP_TAB_LIMITED_OFFERS.getKey())),

        TRADE("trade", () -> true, new BaseShopTabsContainer.ShopTabData("ui-shop-chests-active-icon",  "ui-shop-chests-active-icon", I18NKeys.TRADE.getKey())),

        CURRENCIES("currencies", () -> true, new BaseShopTabsContainer.ShopTabData("ui-shop-currencies-active-icon",  "ui-shop-currencies-active-icon", I18NKeys.SHOP_TAB_CURRENCIES.getKey())),

        ;

        /**
         * Declared after the constants, so values() is already filled; ID_TO_TAB maps each id
         * string to its tab for fromString.
         */
        public static final ShopTab[] CACHE = values();
        public static final ObjectMap<String, ShopTab> ID_TO_TAB = new ObjectMap<>();
        static {
            for (ShopTab value : CACHE) {
                ID_TO_TAB.put(value.id, value);
            }
        }

        private final String id;

        private final Checker isUnlocked;

        private final BaseShopTabsContainer.ShopTabData data;

        public String getId() {
            return id;
        }

        public Checker getIsUnlocked() {
            return isUnlocked;
        }

        public BaseShopTabsContainer.ShopTabData getData() {
            return data;
        }

        ShopTab(String id, Checker isUnlocked, BaseShopTabsContainer.ShopTabData data) {
            this.id = id;
            this.isUnlocked = isUnlocked;
            this.data = data;
            // Links the display data back to its tab; each constant builds its own ShopTabData, so
            // each link is one-to-one.
            data.setTab(this);
        }

        @Override
        public boolean isUnlocked () {
            return isUnlocked.check();
        }

        /**
         * Tries an exact id match first, then lowercases the id and turns underscores into hyphens
         * before a case-insensitive scan. For example, "LIMITED_OFFERS" resolves to
         * LIMITED_OFFERS, and unmatched ids give null.
         */
        public static ShopTab fromString (String id) {
            if (ID_TO_TAB.containsKey(id)) {
                return ID_TO_TAB.get(id);
            } else {
                id = id.toLowerCase(Locale.US).replace('_', '-');
                for (ShopTab value : CACHE) {
                    if (value.id.equalsIgnoreCase(id)) {
                        return value;
                    }
                }
            }

            return null;
        }
    }

}
