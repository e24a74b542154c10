/*
 * Exercises the client's calls end to end against an AnalyticsServer started on a free local port
 * before each test: single and batched event logging, attribution, saved-data changes, purchase
 * checks, remote config and a refused token. The @Before step points the default API client at the
 * server and blocks until a user token is set. Each call answers asynchronously, and the tests
 * wait on blocking queues through AnalyticsExample's call, gdata and next helpers, which fail
 * after 10 seconds. Gdx.app is replaced per test by a proxy over the application's shared
 * preferences, for GData and GConfig, and cleared afterwards.
 */
package com.dralevia.ghelpy;

import static com.dralevia.ghelpy.example.AnalyticsExample.call;
import static com.dralevia.ghelpy.example.AnalyticsExample.gdata;
import static com.dralevia.ghelpy.example.AnalyticsExample.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.ghelpy.example.AnalyticsExample;
import com.dralevia.ghelpy.gconfig.GConfig;
import com.dralevia.ghelpy.gconfig.GConfigCallback;
import com.dralevia.ghelpy.gdata.GData;
import com.dralevia.ghelpy.gpurchase.GPurchase;
import com.dralevia.ghelpy.gstat.Gstat;
import com.dralevia.ghelpy.model.Event;
import com.dralevia.ghelpy.model.LogBatchEventsRequest;
import com.dralevia.ghelpy.model.LogBatchEventsResponse;
import com.dralevia.ghelpy.model.LogEventRequest;
import com.dralevia.ghelpy.model.PurchaseValidateResponse;
import com.dralevia.ghelpy.model.Status;
import com.dralevia.ghelpy.model.StatusOnlyResponse;
import com.dralevia.ghelpy.model.SubscriptionGetResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ghelpy.AnalyticsServer;

// okhttp takes the Android platform when android-all is on the class path, so it runs on the
// Android host; the service is its stand-in
@RunWith(RobolectricTestRunner.class)
public class ApiWrapperTest {

    /**
     * Started anew for each test; port 0 lets the system pick a free port, which getPort reads
     * back.
     */
    private AnalyticsServer server;
    /**
     * Receives what signIn's callback reports, that is exception messages or "token refused", and
     * the purchase tests read their outcomes from it; add throws once its 10 slots are full.
     */
    private final BlockingQueue<String> reported = new ArrayBlockingQueue<>(10);

    @Before
    public void signIn() throws Exception {
        server = AnalyticsServer.start(0);
        AnalyticsExample.useAppPreferences(RuntimeEnvironment.getApplication());
        AnalyticsExample.signIn("http://localhost:" + server.getPort(), "user-7", reported);
        assertTrue(GHelpyUser.getInstance().isTokenSet());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the preferences proxy that useAppPreferences installed.
        Gdx.app = null;
    }

    @Test
    public void eventIsLogged() throws Exception {
        Event event = new Event();
        event.setName("tutorial_done");
        LogEventRequest request = new LogEventRequest();
        request.setEvent(event);
        // call blocks until onSuccess hands back the response.
        StatusOnlyResponse response = call(cb -> ApiWrapper.logEvent(request, cb));
        assertEquals(Status.ValueEnum.OK, response.getStatus().getValue());
    }

    @Test
    public void registeredEventsAreSentFromTheDatabaseAndDeletedOnceConfirmed() throws Exception {
        // Room refuses the main thread; Gstat stores and sends from the game's thread
        ExecutorService gameThread = Executors.newSingleThreadExecutor();
        // The manager is created and afterwards queried only on this executor's thread.
        AndroidDbManager db = gameThread.submit(() -> new AndroidDbManager(RuntimeEnvironment.getApplication())).get();
        // One slot, for the single batch this test sends; the listener only signals that the
        // answer came.
        BlockingQueue<Boolean> answered = new ArrayBlockingQueue<>(1);
        Gstat.getInstance().init(db).setBachEventResponseListener(new Gstat.BatchEventResponseListener<Void>() {
            @Override
            public void onBatchResponseReceived(Gstat.BatchRequestContext<Void> context) {
                answered.add(true);
            }

            @Override
            public Gstat.BatchRequestContext<Void> getBatchRequestContext() {
                // No request context is supplied; the listener is used only as a signal.
                return null;
            }
        });
        // Registering, counting and sending run in one task on the game thread, and the count is
        // taken before sendEventsBatch, so it shows both events stored.
        int stored = gameThread.submit(() -> {
            Gstat.getInstance().registerEvent("level_up", new ObjectMap<>());
            Gstat.getInstance().registerEvent("shop_open", new ObjectMap<>());
            int rows = db.readAllRows().size();
            Gstat.getInstance().sendEventsBatch();
            return rows;
        }).get();

        assertEquals(2, stored);
        next(answered);
        // After the service answered the batch, the rows it carried are expected to be gone.
        assertEquals(0, (int) gameThread.submit(() -> db.readAllRows().size()).get());
        gameThread.shutdownNow();
    }

    @Test
    public void attributionIsUpdated() throws Exception {
        StatusOnlyResponse response = call(cb -> ApiWrapper.updateAttributionData("organic", "spring_sale", "none", cb));
        assertEquals(Status.ValueEnum.OK, response.getStatus().getValue());
    }

    @Test
    public void savedDataComesBackChangedUntilTheChangeIsClaimed() throws Exception {
        // gdata turns the GData callback into a string; this first save is expected to answer
        // noChanges.
        assertEquals("no changes", gdata(cb -> GData.getInstance().save("{\"gems\":120}", "8.0.0", false, cb)));
        // Edits the server's copy as support would: the stored JSON with 120 replaced by 220,
        // under payload support_reward.
        server.changeData("user-7", "support_reward", server.savedData("user-7").replace("120", "220"));

        // checkChanges reports that edit with its payload and new data; once claim is called, the
        // same check reports no changes.
        assertEquals("update, payload support_reward, data {\"gems\":220}", gdata(GData.getInstance()::checkChanges));
        GData.getInstance().claim();
        assertEquals("no changes", gdata(GData.getInstance()::checkChanges));
    }

    @Test
    public void purchaseAndItsSubscriptionAreReportedNotPaid() throws Exception {
        // The server refuses this purchase, so the entry expected in reported is the not-paid
        // message rather than "paid".
        GPurchase.getInstance().validatePurchase("vip_monthly", "token-1", "android", 4.99f, "USD", new GHelpyApiCallback<>() {
            @Override
            public void onSuccess(PurchaseValidateResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                reported.add("paid");
            }
        });
        assertEquals("purchase token-1 of vip_monthly is not paid", next(reported));

        GPurchase.getInstance().getSubscriptionInfo("vip_monthly", "token-1", "android", new GHelpyApiCallback<>() {
            @Override
            public void onSuccess(SubscriptionGetResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                reported.add("active");
            }
        });
        assertEquals("subscription vip_monthly is not paid", next(reported));
    }

    @Test
    public void remoteConfigIsFetchedAndRead() throws Exception {
        BlockingQueue<String> fetched = new ArrayBlockingQueue<>(1);
        GConfig.getInstance().fetch(new GConfigCallback() {
            @Override
            public void onFetched() {
                fetched.add("fetched");
            }

            @Override
            public void onFailure(String message) {
                fetched.add(message);
            }
        });
        assertEquals("fetched", next(fetched));
        // Values are read from what the fetch kept; daily_gift_limit reads as 5 both as int and as
        // long.
        assertTrue(GConfig.getInstance().getBooleanValue("chat_enabled"));
        assertEquals(5, GConfig.getInstance().getIntValue("daily_gift_limit"));
        assertEquals(5L, GConfig.getInstance().getLongValue("daily_gift_limit"));
    }

    @Test
    public void refusedTokenIsDroppedAndReported() throws Exception {
        // Replaces the token from sign-in with one the server refuses.
        Configuration.getDefaultApiClient().setAccessToken("stale");
        Event event = new Event();
        event.setName("level_up");
        // the base callback's failure handling takes a 401
        ApiWrapper.logBatchEvent(new LogBatchEventsRequest().events(Arrays.asList(event)), new GHelpyApiCallback<LogBatchEventsResponse>() {
        });

        // The refusal reaches signIn's authFailed, which reports "token refused", and the user's
        // token is no longer set.
        assertEquals("token refused", next(reported));
        assertFalse(GHelpyUser.getInstance().isTokenSet());
    }
}
