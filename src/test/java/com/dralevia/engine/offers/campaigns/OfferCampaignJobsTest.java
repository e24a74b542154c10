/*
 * Runs offer campaign activation through the engine's managers, using test-only placement, player
 * and save types. setUp builds a fresh API holding an EventModule, a clock-only platform, a
 * TestSaveData and an OffersManager with the purchase trigger handler and a recording placement
 * handler registered. registerCampaign then wires one campaign by id to its trigger, requirement,
 * constraint, presenter and placement. Each test fires OfferStateChangedEvent, then reads the
 * campaign manager and the recording handler to see whether the campaign was activated and placed.
 * The static now is the only time source, read through the platform proxy.
 */
package com.dralevia.engine.offers.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.offers.campaigns.constraints.AOfferConstraintData;
import com.dralevia.engine.offers.campaigns.constraints.OfferConstraintGroupData;
import com.dralevia.engine.offers.campaigns.constraints.OfferDurationConstraintData;
import com.dralevia.engine.offers.campaigns.events.OfferStateChangedEvent;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementHandler;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.engine.offers.campaigns.requirements.OfferRequirementGroupData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.engine.offers.campaigns.triggers.purchased.offer.PurchasedOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.purchased.offer.PurchasedOfferTriggerHandler;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.shop.and.offers.OfferPresenterRegistrar;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.noop.NoOpOfferPresenterData;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The campaign jobs on the engine's own types: a purchase trigger activating and placing a
 * campaign, and a duration constraint keeping it off.
 */
public class OfferCampaignJobsTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    /**
     * Fixed at hour 100; the constraint test sets times relative to it, so no result depends on
     * the real clock.
     */
    private static long now = 100L * HOUR;

    private TestSaveData saveData;
    private OffersManager offersManager;
    private RecordingPlacementHandler placementHandler;

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.offers", "0", false);
        // ASaveData reads its preferences from Gdx.app when it is built; nothing else is used.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> null);

        // API.Instance() is shared static state; tearDown disposes it so each test starts empty.
        API api = API.Instance();
        api.register(new EventModule());
        api.register(PlatformUtils.class, new TestPlatformUtils());
        saveData = new TestSaveData();
        api.register(ASaveData.class, saveData);

        // The OffersManager is registered so that code reaching it through the API finds this
        // instance.
        offersManager = new OffersManager();
        api.register(offersManager);
        // The game's presenter types are registered before registerCampaign adds a no-op
        // presenter.
        OfferPresenterRegistrar.registerAll(offersManager);
        // Purchased-offer trigger data is bound to its handler by class, which is how the trigger
        // built in registerCampaign gets evaluated.
        offersManager.getTriggerManager().registerHandler(new PurchasedOfferTriggerHandler(), PurchasedOfferTriggerData.class);
        placementHandler = new RecordingPlacementHandler();
        // The recording handler is bound to RecordingPlacementData, the data type registerCampaign
        // uses for "placement.c1".
        offersManager.getPlacementManager().registerHandler(placementHandler, RecordingPlacementData.class);
    }

    @After
    public void tearDown() {
        API.Instance().dispose();
        Gdx.app = null;
    }

    /**
     * Registers campaign "c1" for offer "des.a", shown by a no-op presenter at a recording
     * placement, triggered by a purchase of "des.trigger".
     */
    private OfferCampaignData registerCampaign(AOfferConstraintData... constraints) {
        // Every id the campaign names is registered before registerCampaign is called.
        offersManager.getPresenterManager().registerPresenter(new NoOpOfferPresenterData("presenter.c1"));
        offersManager.getPlacementManager().registerData(new RecordingPlacementData("placement.c1"));

        Array<AOfferTriggerData> triggers = new Array<>();
        PurchasedOfferTriggerData trigger = new PurchasedOfferTriggerData("des.trigger");
        // The trigger carries the same group id as the group it is registered under.
        trigger.setGroupId("trigger.c1");
        triggers.add(trigger);
        offersManager.getTriggerManager().registerGroupData(new OfferTriggerGroupData("trigger.c1", triggers));
        // An empty requirement group, so no requirement stands between the trigger and activation.
        offersManager.getRequirementManager().registerRequirementGroup(new OfferRequirementGroupData("requirement.c1", new Array<AOfferRequirementData>()));
        // The constraints passed in form group "constraint.c1"; with none given, only the trigger
        // decides activation.
        offersManager.getConstraintManager().registerConstraintGroup(new OfferConstraintGroupData("constraint.c1", new Array<>(constraints)));

        OfferCampaignData campaign = new OfferCampaignData("c1", "des.a", "presenter.c1", "placement.c1", "trigger.c1", "requirement.c1", "constraint.c1");
        offersManager.getCampaignManager().registerCampaign(campaign);
        return campaign;
    }

    @Test
    public void purchaseTriggerActivatesAndPlacesCampaign() {
        registerCampaign();
        OfferCampaignManager campaigns = offersManager.getCampaignManager();

        // A state change for another offer id must not match the trigger's "des.trigger".
        OfferStateChangedEvent.fire("des.other");
        assertFalse(campaigns.isActivated("c1"));

        // The matching id activates c1, and a presenter is created for it.
        OfferStateChangedEvent.fire("des.trigger");
        assertTrue(campaigns.isActivated("c1"));
        IOfferPresenter presenter = campaigns.getActivePresenter("c1");
        assertNotNull(presenter);
        // place was called with campaign id c1 and the very presenter instance the manager reports
        // as active.
        assertEquals("c1", placementHandler.placedCampaignId);
        assertSame(presenter, placementHandler.placedPresenter);
    }

    @Test
    public void expiredDurationConstraintKeepsCampaignInactive() {
        // Player data is set first, since the constraint's start time is written into its
        // offersShowTimes below.
        saveData.set(new TestPlayerData());
        // The constraint uses the id "constraint.c1", the same as its group and the key used in
        // offersShowTimes below.
        OfferDurationConstraintData duration = new OfferDurationConstraintData("constraint.c1", 0, 1, 0, null);
        registerCampaign(duration);
        // The one-hour window started two hours ago.
        saveData.get().offersShowTimes.put("constraint.c1", now - 2 * HOUR);

        // The start is now − 2 h = hour 98, so the window ended at hour 99, an hour before now.
        OfferStateChangedEvent.fire("des.trigger");

        // The trigger matched, yet the campaign stays inactive and place was never called, so the
        // constraint alone blocked it.
        assertFalse(offersManager.getCampaignManager().isActivated("c1"));
        assertNull(placementHandler.placedCampaignId);
    }

    /**
     * Placement data of the type registered under the name "recording", the same name the handler
     * uses.
     */
    private static final class RecordingPlacementData extends AOfferPlacementData {
        RecordingPlacementData(String id) {
            super(id, OfferPlacementType.register("recording"));
        }
    }

    /**
     * Records the last place call and clears it on remove, so a test sees only the current
     * placement.
     */
    private static final class RecordingPlacementHandler extends AOfferPlacementHandler<RecordingPlacementData, IOfferPresenter> {
        private String placedCampaignId;
        private IOfferPresenter placedPresenter;

        RecordingPlacementHandler() {
            super(OfferPlacementType.register("recording"));
        }

        /**
         * Keeps only the most recent campaign and presenter.
         */
        @Override
        protected void place(String campaignId, RecordingPlacementData placementData, IOfferPresenter presenter) {
            placedCampaignId = campaignId;
            placedPresenter = presenter;
        }

        /**
         * Clears both fields, so a removed placement reads as null, like one never placed.
         */
        @Override
        protected void remove(String campaignId, RecordingPlacementData placementData, IOfferPresenter presenter) {
            placedCampaignId = null;
            placedPresenter = null;
        }
    }

    /**
     * Platform layer reduced to the clock.
     */
    private static final class TestPlatformUtils extends PlatformUtils<Object> {
        /**
         * Every IPlatformGeneral call returns null except currentTimeMillis, which returns the
         * static now as a boxed Long.
         */
        private final IPlatformGeneral misc = (IPlatformGeneral) Proxy.newProxyInstance(
                OfferCampaignJobsTest.class.getClassLoader(), new Class[]{IPlatformGeneral.class},
                (proxy, method, args) -> "currentTimeMillis".equals(method.getName()) ? now : null);

        /**
         * Creates nothing; Misc returns the proxy built above.
         */
        @Override
        protected void createInstances() {
        }

        @Override
        public IPlatformGeneral Misc() {
            return misc;
        }

        @Override
        public void dispose() {
        }
    }

    /**
     * Player data created with an empty offersShowTimes map, so the duration constraint has a map
     * to read.
     */
    private static final class TestPlayerData extends APlayerData {
        TestPlayerData() {
            offersShowTimes = new ObjectMap<>();
        }

        @Override
        protected int getCurrDataVersion() {
            return 0;
        }

        @Override
        protected void initIfEmpty() {
        }
    }

    /**
     * Save data that only has to exist and hold the player data: canAfford is always false, and
     * the cost and context methods do nothing or return empty maps.
     */
    private static final class TestSaveData extends ASaveData<TestPlayerData> {
        TestSaveData() {
            super(TestPlayerData.class);
        }

        @Override
        protected void onDeserialized() {
        }

        @Override
        public boolean pauseChecksFlowComplete() {
            return true;
        }

        @Override
        public void onSessionStart() {
        }

        @Override
        public boolean canAfford(Cost<ICurrency> cost, int count) {
            return false;
        }

        @Override
        protected void spendCost(Cost cost, String contextName, String dataPayload, String clientContext, SpendHandler handler, int multiplier) {
        }

        @Override
        public ObjectMap<String, String> getGameContextParamsForPayment() {
            return new ObjectMap<>();
        }

        @Override
        public ObjectMap<String, String> getGameContextParams(String clientContext, boolean isPurchase) {
            return new ObjectMap<>();
        }
    }
}
