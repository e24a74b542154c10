/*
 * Runs the rewarded ad path of AppLovinAdsImpl under Robolectric against an Android activity. The
 * engine's API holds test save data, a plain transaction manager and a platform that exposes only
 * ads, analytics and an inert AppsFlyer. Gdx.app is a proxy that queues every postRunnable instead
 * of running it, so runPosted decides when queued work runs. The tests follow a fixed order:
 * inject a launcher returning the activity, mark the ads initialized, register an ad unit, request
 * or preload it, drain the queue, then show or check readiness.
 */
package com.dralevia.engine.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.analytics.Analytics;
import com.dralevia.engine.platform.analytics.ILocalDBManager;
import com.dralevia.engine.utils.AdRequesterAdapter;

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
 * A rewarded ad unit loads through AppLovinAdsImpl and AppLovin's stand-in; while the player holds
 * an ad ticket, showing it spends the ticket instead of an ad, and the reward registered for the
 * placement is granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdTicketRewardTest {

    /**
     * The same string registers the reward and names the requester's placement.
     */
    private static final String PLACEMENT = "com.dralevia.zombieoutpost.rw_spinner";

    /**
     * Runnables handed to Gdx.app.postRunnable, held until runPosted runs them.
     */
    private final List<Runnable> posted = new ArrayList<>();
    /**
     * Event names given to RecordingAnalytics.registerEvent, in order.
     */
    private final List<String> tracked = new ArrayList<>();
    private TestSaveData saveData;
    private AppLovinAdsImpl ads;
    /**
     * Counts reward grants from RecordingReward through either grantReward or silentGrant.
     */
    private int granted;

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.ads", "0", false);
        // Initialization waits for the game start; the test marks the ads initialized itself.
        EngineGlobal.setAppLovinSkipInit(true);
        // Only postRunnable is recorded; every other Application call returns null.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class},
                (proxy, method, args) -> {
                    if ("postRunnable".equals(method.getName())) posted.add((Runnable) args[0]);
                    return null;
                });
        API api = API.Instance();
        api.register(new EventModule());
        saveData = new TestSaveData();
        saveData.set(new TestPlayerData());
        // The save data gets a universal account whose currentGameAccountId is set from JSON.
        saveData.setUniversalAccount(new Json().fromJson(UniversalAccount.class, "{currentGameAccountId: ga-test}"));
        api.register(ASaveData.class, saveData);
        // An anonymous subclass that overrides nothing, so it behaves as the base class.
        api.register(ATransactionManager.class, new ATransactionManager() {
        });
        // The ads object is built before the platform, so the same instance is handed to the
        // platform and kept here for direct calls.
        ads = new AppLovinAdsImpl();
        api.register(PlatformUtils.class, new TestPlatformUtils(ads, new RecordingAnalytics()));
    }

    @After
    public void tearDown() {
        // EngineGlobal is static, so the skip-init flag must be reset here or it would carry into
        // later tests.
        EngineGlobal.setAppLovinSkipInit(false);
        API.Instance().dispose();
        Gdx.app = null;
    }

    /**
     * Drains the queue in FIFO order; the loop rechecks for emptiness on each pass, so runnables
     * posted by a running one also run in this call.
     */
    private void runPosted() {
        while (!posted.isEmpty()) {
            posted.remove(0).run();
        }
    }

    @Test
    public void adTicketGrantsThePlacementsReward() {
        RewardPayload payload = new RewardPayload();
        payload.getRewards().add(new RecordingReward());
        // The reward is tied to the placement before any ad is shown.
        API.get(ATransactionManager.class).register(PLACEMENT, payload);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The launcher proxy answers only getActivity, with the Robolectric activity; every other
        // call returns null.
        ads.inject((AndroidLauncherWrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AndroidLauncherWrapper.class}, (proxy, method, args) -> "getActivity".equals(method.getName()) ? activity : null));
        ads.initialized();

        // Registers the unit under "test-rewarded", the name getAdUnit looks up below.
        AdUnits.registerAdUnit("test-rewarded", "", "AD_UNIT_ID_TEST", "", "");
        boolean[] handled = new boolean[1];
        AdRequesterAdapter requester = new AdRequesterAdapter(PLACEMENT, AdUnits.getAdUnit("test-rewarded"));
        // handled is a one-element array so the lambda can write to it.
        requester.setHandler(() -> handled[0] = true);
        // Whatever request posts runs in runPosted; availability is asserted only after that.
        requester.request();
        runPosted();
        assertTrue(requester.isAvailable());

        // Two tickets are held, so spending one on this show leaves the 1 asserted below.
        saveData.get().adTickets = 2;
        requester.showAd();
        runPosted();

        assertEquals(1, saveData.get().adTickets);
        assertTrue(handled[0]);
        // grantReward ran at least once on the reward registered for PLACEMENT.
        assertTrue(granted > 0);
        // The ticket spend reached analytics under the event name "ad_ticket".
        assertTrue(tracked.contains("ad_ticket"));
    }

    @Test
    public void preloadedUnitLoadsBeforeAnyRequester() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ads.inject((AndroidLauncherWrapper) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AndroidLauncherWrapper.class}, (proxy, method, args) -> "getActivity".equals(method.getName()) ? activity : null));
        ads.initialized();

        AdUnits.registerAdUnit("test-preload", "", "AD_UNIT_ID_PRELOAD", "", "");
        // Preloading requests the unit with no AdRequesterAdapter involved; readiness is checked
        // only after the posted work runs.
        ads.preloadAdUnit(AdUnits.getAdUnit("test-preload"));
        runPosted();
        assertTrue(ads.isAdUnitReady(AdUnits.getAdUnit("test-preload")));
    }

    /**
     * An inner class, not static, so it can increment the test's granted counter.
     */
    private class RecordingReward extends ARewardPayload {
        @Override
        public void grantReward(Runnable callback) {
            granted++;
            // Running the callback lets the code waiting on the grant continue; a null callback is
            // skipped.
            if (callback != null) callback.run();
        }

        @Override
        public void silentGrant() {
            granted++;
        }

        @Override
        public String getMiniText() {
            return "";
        }
    }

    /**
     * The game's analytics reduced to the names of the events it is handed.
     */
    private class RecordingAnalytics extends Analytics<Object> {
        /**
         * Keeps only the event name; the data map and the invocation flag are ignored.
         */
        @Override
        public void registerEvent(String eventName, ObjectMap<String, Object> data, boolean isInvocation) {
            tracked.add(eventName);
        }

        @Override
        protected ILocalDBManager getDBManager() {
            return null;
        }

        @Override
        public void inject(Object launcher) {
        }
    }

    /**
     * Platform layer reduced to the ads and the analytics back ends that the ad events report to.
     */
    private static final class TestPlatformUtils extends PlatformUtils<Object> {
        private final IAds ads;
        private final Analytics analytics;
        /**
         * Every AppsFlyer call returns null, so reports sent there by the ad events have no
         * effect.
         */
        private final IAppsFlyer appsFlyer = (IAppsFlyer) Proxy.newProxyInstance(
                AdTicketRewardTest.class.getClassLoader(), new Class[]{IAppsFlyer.class}, (proxy, method, args) -> null);

        TestPlatformUtils(IAds ads, Analytics analytics) {
            this.ads = ads;
            this.analytics = analytics;
        }

        @Override
        protected void createInstances() {
        }

        @Override
        public IAds Ads() {
            return ads;
        }

        @Override
        public IAppsFlyer AppsFlyer() {
            return appsFlyer;
        }

        @Override
        public Analytics Analytics() {
            return analytics;
        }

        @Override
        public void dispose() {
        }
    }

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
     * Save data with empty context maps and canAfford always false; the ad tickets the test sets
     * live on its player data.
     */
    private static final class TestSaveData extends ASaveData<TestPlayerData> {
        TestSaveData() {
            super(TestPlayerData.class);
        }

        /**
         * Returns no user params for any analytics event type.
         */
        @Override
        public ObjectMap<String, String> getUserParams(EventModule.AnalyticsEventType type) {
            return new ObjectMap<>();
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
