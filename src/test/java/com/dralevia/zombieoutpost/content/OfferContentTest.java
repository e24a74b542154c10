/*
 * Builds an OffersManager with the game's trigger handlers and actions, plus a shop-widget
 * presenter handler and a shop placement handler that only record into shown and placed. The test
 * loads chests and offers from the downloaded content, then fires CoreDataReadyEvent. For every
 * campaign, it compares whether the campaign carries requirements with whether it ended up
 * activated and placed. It then attaches a new player to the save to evaluate two gated campaigns
 * directly. Last, it follows the chest campaign from its placement to its presenter's reward and
 * on to the chest map.
 */
package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementHandler;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.engine.offers.campaigns.presenters.OfferPresenterType;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.WebshopManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.actions.OfferActionRegistrar;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.AShopOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.AShopWidgetOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation.NavigationOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation.NavigationOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load.OnLoadOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.on.load.OnLoadOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.level.TradeLevelOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.level.TradeLevelOfferTriggerHandler;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.SimpleShopItemPresenterData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The offers data, read from the downloaded content by the game's loader: its shop campaigns
 * start when the core data is ready and place their offers in the shop, the chest offer in the
 * trade tab's chest section with a chest of the chests data. Presenter and placement handlers
 * record instead of building widgets; there is no player, so tracked events are dropped. The
 * campaigns with requirements stay off at load; their requirements are then read against a new
 * player's save (the starter packs open from the second trade level, the webshop widget not).
 */
public class OfferContentTest {
    @Rule
    public TemporaryFolder localStorage = new TemporaryFolder();

    private OffersManager offers;
    private SaveData saveData;
    /**
     * Keyed by campaign id; place adds and remove deletes, so the map always mirrors the campaigns
     * currently on display.
     */
    private final ObjectMap<String, AShopOfferPlacementData> placed = new ObjectMap<>();
    /**
     * Every presenter data passed to instantiate, in call order.
     */
    private final Array<AShopWidgetOfferPresenterData> shown = new Array<>();

    @Before
    public void setUp() throws Exception {
        // The save is kept so the test can attach a player after the activation checks.
        saveData = DownloadedContent.install(localStorage.getRoot().toPath(), false);
        // Its core-data handler checks a player's gear; this test has no player.
        API.get(EventModule.class).removeEventListener(GameData.get());
        API.Instance().register(new Navigation());
        API.Instance().register(new WebshopManager());
        offers = new OffersManager();
        // The instance registered with the API is also kept in a field, so the test reads the same
        // campaign state the game code changes.
        API.Instance().register(offers);
        offers.getTriggerManager().registerHandler(new OnLoadOfferTriggerHandler(), OnLoadOfferTriggerData.class);
        offers.getTriggerManager().registerHandler(new TradeLevelOfferTriggerHandler(), TradeLevelOfferTriggerData.class);
        offers.getTriggerManager().registerHandler(new NavigationOfferTriggerHandler(), NavigationOfferTriggerData.class);
        OfferActionRegistrar.registerAll(offers);
        // instantiate records the data and returns a ShopOffer with no actor. The chest check
        // later reads back the description that ShopOffer kept from setData.
        offers.getPresenterManager().registerHandler(new AOfferPresenterHandler<AShopWidgetOfferPresenterData>(OfferPresenterType.SHOP_WIDGET) {
            @Override
            public IOfferPresenter<AShopWidgetOfferPresenterData> instantiate(AShopWidgetOfferPresenterData data) {
                shown.add(data);
                return new ShopOffer();
            }
        });
        // Handles placements of type SHOP for AShopOfferPlacementData; place and remove keep
        // placed in step with what is shown.
        offers.getPlacementManager().registerHandler(new AOfferPlacementHandler<AShopOfferPlacementData, ShopOffer>(OfferPlacementType.SHOP) {
            @Override
            protected void place(String campaignId, AShopOfferPlacementData placement, ShopOffer presenter) {
                placed.put(campaignId, placement);
            }

            @Override
            protected void remove(String campaignId, AShopOfferPlacementData placement, ShopOffer presenter) {
                placed.remove(campaignId);
            }
        }, AShopOfferPlacementData.class);
    }

    @After
    public void tearDown() {
        DownloadedContent.dispose();
    }

    @Test
    public void shopCampaignsActivateOnLoadAndPlaceTheirOffers() {
        // Chests are loaded first; the last check looks up the chest campaign's reward name in the
        // chest map.
        GameData.get().loadChests();
        GameData.get().loadOffers();
        ObjectMap<String, OfferCampaignData> campaigns = offers.getCampaignManager().getCampaigns();
        // The starter packs and the webshop widget have requirements that a new player doesn't meet.
        Array<OfferCampaignData> gated = new Array<>();
        // A campaign counts as gated when its requirement group is not empty. The list is built
        // before the event fires, so the expectation does not depend on the outcome.
        for (OfferCampaignData campaign : campaigns.values()) {
            if (!OffersManager.getRequirementGroup(campaign).getRequirements().isEmpty()) gated.add(campaign);
        }
        // quickFire sends the event at once. GameData's own listener was removed in setUp, so only
        // the offer side reacts.
        API.get(EventModule.class).quickFire(CoreDataReadyEvent.class);

        assertTrue(campaigns.size > 0);
        for (String id : campaigns.keys()) {
            // contains with true compares references. A campaign without requirements must be both
            // activated and in placed; a gated one must be neither.
            boolean open = !gated.contains(campaigns.get(id), true);
            assertEquals(id, open, offers.getCampaignManager().isActivated(id));
            assertEquals(id, open, placed.containsKey(id));
        }
        // The VIP campaign has no requirements, so it must be among those placed.
        assertNotNull(placed.get("com.vipOffer"));

        // The player is attached only now, so the activation checks above ran with no player on
        // the save.
        PlayerData player = new PlayerData();
        player.initEmpty();
        saveData.set(player);
        OfferCampaignData starterPack = campaigns.get("com.starterpack1");
        assertFalse(OffersManager.areRequirementsMet(starterPack));
        // Level 1 is the second trade level; the same starter pack fails the check at the fresh
        // player's level and passes once this field is set.
        player.globalLevel = 1;
        assertTrue(OffersManager.areRequirementsMet(starterPack));
        // No remote config is_webshop_active here, and the player has paid nothing.
        assertFalse(OffersManager.areRequirementsMet(campaigns.get("com.webshopWidget")));
        // shown must be non-empty so the title loop below checks at least one widget.
        assertTrue(shown.size > 0);
        for (AShopWidgetOfferPresenterData data : shown) {
            // The shop widgets set the title on an ILabel, which translates only a text that starts with '@'.
            if (data instanceof SimpleShopItemPresenterData) {
                assertTrue(data.getWidgetName(), ((SimpleShopItemPresenterData) data).getTitle().startsWith("@"));
            }
        }

        // The common chest campaign must sit in the trade tab under the "chests" group id.
        OfferCampaignData chestCampaign = offers.getCampaignManager().getCampaigns().get("shop.chest-common");
        BaseShopOfferPlacementData chestPlacement = (BaseShopOfferPlacementData) placed.get(chestCampaign.getId());
        assertEquals(ShopManager.ShopTab.TRADE, chestPlacement.getTab());
        assertEquals("chests", chestPlacement.getGroupId());
        // The active presenter is the ShopOffer that instantiate returned, whose offer was set
        // through setData.
        ShopOffer presenter = (ShopOffer) offers.getCampaignManager().getActivePresenter(chestCampaign.getId());
        ARewardPayload reward = presenter.offer.getRewardPayload().getRewards().first();
        // The first reward must be a ChestPayload, and its name must be a key of the chest map
        // loaded at the start.
        assertTrue(GameData.get().getChestMap().containsKey(((ChestPayload) reward).getName()));
    }

    /**
     * Builds no widget: getActor returns null and initialize ignores its data.
     */
    private static final class ShopOffer implements IOfferPresenter<AShopWidgetOfferPresenterData> {
        private SimpleOfferDescriptionData offer;

        @Override
        public Actor getActor() {
            return null;
        }

        @Override
        public void initialize(AShopWidgetOfferPresenterData presenterData) {
        }

        @Override
        public void setData(AOfferDescriptionData descriptionData) {
            // The VIP card's offer is code-configurable: no cost, no payload.
            if (descriptionData instanceof SimpleOfferDescriptionData) offer = (SimpleOfferDescriptionData) descriptionData;
        }
    }
}
