/*
 * setUp builds the smallest engine a purchase needs. It initialises EngineGlobal and sets a
 * Gdx.app proxy that only collects posted runnables. The API registry gets an event module, a
 * platform layer, save data holding one player data and a transaction manager, and a Recorder
 * listens for the shop's billing events. Nothing runs the collected runnables on its own, so the
 * test calls runPosted after each BillingImpl step: inject, fetch, purchase. It then checks the
 * recorded event names, the manager's placement and the granted flag. tearDown disposes the
 * registry and clears Gdx.app.
 */
package com.dralevia.engine.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.PurchaseFailedEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A purchase goes through BillingImpl and billing's stand-in: the product is listed, the flow
 * opens and ends unpaid, so the purchase fails, the shop is unlocked again and the product's
 * reward is not granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BillingPurchaseTest {

    /**
     * The product id registered with the transaction manager and fetched from billing.
     */
    private static final String SKU = "com.dralevia.zombieoutpost.gems1";

    /**
     * Runnables handed to Gdx.app.postRunnable, kept in posting order until runPosted runs them.
     */
    private final List<Runnable> posted = new ArrayList<>();
    /**
     * Simple class names of the recorded billing events, in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by RecordingReward, so it stays false unless the product's reward is granted.
     */
    private boolean granted;

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.billing", "0", false);
        // Every Application method other than postRunnable does nothing and returns null. Methods
        // with primitive return types would throw when null is unboxed.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class},
                (proxy, method, args) -> {
                    if ("postRunnable".equals(method.getName())) posted.add((Runnable) args[0]);
                    return null;
                });
        API api = API.Instance();
        api.register(new EventModule());
        api.register(PlatformUtils.class, new TestPlatformUtils());
        TestSaveData saveData = new TestSaveData();
        saveData.set(new TestPlayerData());
        api.register(ASaveData.class, saveData);
        // An anonymous subclass with no overrides, so the manager's own logic handles
        // registration, placement and granting.
        api.register(ATransactionManager.class, new ATransactionManager() {
        });
        // The recorder is registered last, once every module is in the registry.
        api.get(EventModule.class).registerEventListener(new Recorder());
    }

    @After
    public void tearDown() {
        API.Instance().dispose();
        Gdx.app = null;
    }

    private void runPosted() {
        // remove(0) keeps posting order, and runnables posted while one runs are appended and run
        // before the loop ends.
        while (!posted.isEmpty()) {
            posted.remove(0).run();
        }
    }

    @Test
    public void purchaseEndsUnpaidAndGrantsNothing() {
        RewardPayload payload = new RewardPayload();
        payload.getRewards().add(new RecordingReward());
        // The payload is registered under SKU, so a paid purchase would reach RecordingReward; the
        // test checks that it doesn't.
        API.get(ATransactionManager.class).register(SKU, payload);

        // The activity is built but never created; billing receives it only through getActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        BillingImpl billing = new BillingImpl();
        // The launcher wrapper proxy returns the activity for getActivity and null for everything
        // else.
        billing.inject((AndroidLauncherWrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AndroidLauncherWrapper.class}, (proxy, method, args) -> "getActivity".equals(method.getName()) ? activity : null));
        runPosted();
        billing.fetchAdditionalSkus(Array.with(SKU));
        runPosted();
        // A non-null result shows the fetch listed the product before a purchase is attempted.
        assertNotNull(billing.getSkuData(SKU));

        // true means the purchase flow was started.
        assertTrue(billing.purchaseProduct(SKU, null));
        runPosted();

        assertTrue(events.contains("PurchaseFailedEvent"));
        // Unlock must be the last recorded event, so the shop is unlocked after the failure and
        // nothing locks it again.
        assertEquals("UnlockShopItemsEvent", events.get(events.size() - 1));
        // The placement "iap" shows the transaction manager was given the in-app purchase as its
        // placement.
        assertEquals("iap", API.get(ATransactionManager.class).getPlacement());
        assertFalse(granted);
    }

    public class Recorder implements EventListener {
        @EventHandler
        public void onFailed(PurchaseFailedEvent event) {
            record(event);
        }

        @EventHandler
        public void onLock(LockShopItemsEvent event) {
            record(event);
        }

        @EventHandler
        public void onUnlock(UnlockShopItemsEvent event) {
            record(event);
        }

        private void record(Event event) {
            events.add(event.getClass().getSimpleName());
        }
    }

    /**
     * Both grant paths only set the flag; grantReward never calls its callback.
     */
    private class RecordingReward extends ARewardPayload {
        @Override
        public void grantReward(Runnable callback) {
            granted = true;
        }

        @Override
        public void silentGrant() {
            granted = true;
        }

        @Override
        public String getMiniText() {
            return "";
        }
    }

    /**
     * Platform layer reduced to what a purchase reads besides billing: AppsFlyer's event cache.
     */
    private static final class TestPlatformUtils extends PlatformUtils<Object> {
        /**
         * Every IAppsFlyer method returns null, so any call that returns a primitive would throw
         * on unboxing.
         */
        private final IAppsFlyer appsFlyer = (IAppsFlyer) Proxy.newProxyInstance(
                BillingPurchaseTest.class.getClassLoader(), new Class[]{IAppsFlyer.class}, (proxy, method, args) -> null);

        @Override
        protected void createInstances() {
        }

        @Override
        public IAppsFlyer AppsFlyer() {
            return appsFlyer;
        }

        @Override
        public void dispose() {
        }
    }

    /**
     * Data version 0 and nothing to initialise; the save data holds it only so a player is
     * present.
     */
    private static final class TestPlayerData extends APlayerData {
        @Override
        protected int getCurrDataVersion() {
            return 0;
        }

        @Override
        protected void initIfEmpty() {
        }
    }

    /**
     * Save data that never affords a cost, spends nothing and sends empty context parameters with
     * a payment. The purchase therefore depends only on billing's answer.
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
