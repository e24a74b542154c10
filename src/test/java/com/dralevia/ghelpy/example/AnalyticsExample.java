/*
 * Runs one scripted session of the client against a local AnalyticsServer, printing each result,
 * and holds the static helpers that ApiWrapperTest shares. run signs in, logs one event, registers
 * three events through Gstat into a Room-backed AndroidDbManager and sends them as a batch. It
 * then updates attribution, saves data through GData with a server-side change before checking and
 * claiming, validates a purchase, reads a subscription and a currency rate, and fetches remote
 * config. The helpers turn the client's callbacks into blocking waits: call and gdata put the
 * answer in a one-slot queue, and next takes it or fails after 10 seconds. Database work goes
 * through a single executor thread.
 */
package com.dralevia.ghelpy.example;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.ghelpy.AndroidDbManager;
import com.dralevia.ghelpy.ApiWrapper;
import com.dralevia.ghelpy.Configuration;
import com.dralevia.ghelpy.GHelpyApiCallback;
import com.dralevia.ghelpy.GHelpyCallback;
import com.dralevia.ghelpy.GHelpyException;
import com.dralevia.ghelpy.GHelpyUser;
import com.dralevia.ghelpy.gconfig.GConfig;
import com.dralevia.ghelpy.gconfig.GConfigCallback;
import com.dralevia.ghelpy.gdata.GData;
import com.dralevia.ghelpy.gdata.GDataUpdateCallback;
import com.dralevia.ghelpy.gpurchase.GPurchase;
import com.dralevia.ghelpy.gstat.Gstat;
import com.dralevia.ghelpy.model.CurrencyRateResponse;
import com.dralevia.ghelpy.model.Event;
import com.dralevia.ghelpy.model.LogEventRequest;
import com.dralevia.ghelpy.model.PurchaseValidateResponse;
import com.dralevia.ghelpy.model.StatusOnlyResponse;
import com.dralevia.ghelpy.model.SubscriptionGetResponse;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ghelpy.AnalyticsServer;

/**
 * The analytics and data client as an app uses it, against its service's stand-in on this machine
 * (server.ghelpy.AnalyticsServer, port 8092 or -Dghelpy.port): prints what each call got back.
 * Lines in brackets are the support desk's side, done on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    /**
     * Lets the class run without a JUnit launcher: runs its one test under Robolectric, prints
     * each failure's trace, and exits with 0 on success, 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AnalyticsExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Collects the failures that signIn's callback reports and the purchase outcomes; next reads
     * them in arrival order.
     */
    private final BlockingQueue<String> reported = new ArrayBlockingQueue<>(10);
    // Room refuses the main thread: the app stores and sends events from its game thread
    private final ExecutorService gameThread = Executors.newSingleThreadExecutor();

    @Test
    public void run() throws Exception {
        // The port comes from the ghelpy.port system property, defaulting to AnalyticsServer.PORT.
        AnalyticsServer server = AnalyticsServer.start(Integer.getInteger("ghelpy.port", AnalyticsServer.PORT));
        String basePath = "http://localhost:" + server.getPort();
        System.out.println("analytics and data service stand-in on " + basePath);
        Context context = RuntimeEnvironment.getApplication();
        // Must run before GData and GConfig are used, as they reach libGDX preferences through
        // Gdx.app.
        useAppPreferences(context);

        // Blocks until the token is set; every later call here relies on it.
        signIn(basePath, "player-7", reported);
        System.out.println("token: fetched for player-7, set: " + GHelpyUser.getInstance().isTokenSet());

        Event event = new Event();
        event.setName("tutorial_done");
        event.setParams(Map.of("step", "3"));
        LogEventRequest single = new LogEventRequest();
        // The request carries the signed-in user's id, and the event carries one string parameter.
        single.setUserId(GHelpyUser.getInstance().getUserId());
        single.setEvent(event);
        System.out.println("logEvent(tutorial_done): " + AnalyticsExample.<StatusOnlyResponse>call(cb -> ApiWrapper.logEvent(single, cb)).getStatus().getValue());

        // Built on the game thread and used only there afterwards.
        AndroidDbManager db = onGameThread(() -> new AndroidDbManager(context));
        BlockingQueue<Boolean> batchAnswered = new ArrayBlockingQueue<>(1);
        // init returns the Gstat instance, so the listener is set in the same statement; the
        // listener only signals that the batch answer arrived and supplies no context.
        Gstat.getInstance().init(db).setBachEventResponseListener(new Gstat.BatchEventResponseListener<Void>() {
            @Override
            public void onBatchResponseReceived(Gstat.BatchRequestContext<Void> context) {
                batchAnswered.add(true);
            }

            @Override
            public Gstat.BatchRequestContext<Void> getBatchRequestContext() {
                return null;
            }
        });
        List<Event> stored = onGameThread(() -> {
            // Each triple is an event name, one parameter key and its value, so three events give
            // three rows.
            for (String[] registered : new String[][]{{"level_up", "level", "14"}, {"shop_open", "tab", "gems"}, {"on_pause", "n_session", "3"}}) {
                ObjectMap<String, Object> params = new ObjectMap<>();
                params.put(registered[1], registered[2]);
                Gstat.getInstance().registerEvent(registered[0], params);
            }
            // Read back before sending, so the printout shows the row ids assigned on insert.
            return db.readAllRows();
        });
        System.out.println("registerEvent x3: in the Room database " + stored.stream().map(e -> e.getEventId() + " " + e.getName()).collect(Collectors.toList()));
        onGameThread(() -> {
            Gstat.getInstance().sendEventsBatch();
            return null;
        });
        // Waits for the batch answer before counting the rows left in the database.
        next(batchAnswered);
        System.out.println("sendEventsBatch: the service confirmed the batch; rows left in the database: " + onGameThread(db::readAllRows).size());

        System.out.println("updateAttributionData(organic, spring_sale, none): "
                + AnalyticsExample.<StatusOnlyResponse>call(cb -> ApiWrapper.updateAttributionData("organic", "spring_sale", "none", cb)).getStatus().getValue());

        GData gdata = GData.getInstance();
        // savedData returns the JSON just stored; changeData stores an edited copy with gems 120
        // replaced by 220, under payload support_reward.
        System.out.println("GData.save: " + gdata(cb -> gdata.save("{\"gems\":120,\"level\":14}", "8.0.0", false, cb)));
        String saved = server.savedData("player-7");
        server.changeData("player-7", "support_reward", saved.replace("\"gems\":120", "\"gems\":220"));
        System.out.println("[support desk: reads the saved " + saved + " and grants 100 gems]");
        // This check reports that update; claim takes it, so the check after claim reports no
        // changes.
        System.out.println("GData.checkChanges: " + gdata(gdata::checkChanges));
        gdata.claim();
        System.out.println("GData.claim, then checkChanges: " + gdata(gdata::checkChanges));

        GPurchase purchase = GPurchase.getInstance();
        // Only onSuccess adds "paid"; next prints whatever reaches reported first, which otherwise
        // is what the client reported for this purchase.
        purchase.validatePurchase("vip_monthly", "purchase-token-1", "android", 4.99f, "USD", new GHelpyApiCallback<>() {
            @Override
            public void onSuccess(PurchaseValidateResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                reported.add("paid");
            }
        });
        System.out.println("validatePurchase(vip_monthly): " + next(reported));
        purchase.getSubscriptionInfo("vip_monthly", "purchase-token-1", "android", new GHelpyApiCallback<>() {
            @Override
            public void onSuccess(SubscriptionGetResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                reported.add("active");
            }
        });
        System.out.println("getSubscriptionInfo(purchase-token-1): " + next(reported));
        // The type witness fixes T as CurrencyRateResponse, so getRate resolves on the result.
        System.out.println("getCurrencyRate(USD, EUR): " + AnalyticsExample.<CurrencyRateResponse>call(cb -> purchase.getCurrencyRate("USD", "EUR", cb)).getRate());

        BlockingQueue<String> fetched = new ArrayBlockingQueue<>(1);
        GConfig.getInstance().fetch(new GConfigCallback() {
            @Override
            public void onFetched() {
                fetched.add("fetched");
            }

            @Override
            public void onFailure(String message) {
                fetched.add("failed: " + message);
            }
        });
        GConfig config = GConfig.getInstance();
        // The concatenation is evaluated left to right, so next(fetched) has waited for the fetch
        // before any value is read; shop_tabs is a JSON value whose tabs array is printed.
        System.out.println("GConfig.fetch: " + next(fetched) + "; welcome_message \"" + config.getStringValue("welcome_message")
                + "\", chat_enabled " + config.getBooleanValue("chat_enabled") + ", shop_tabs " + Arrays.toString(config.getJsonValue("shop_tabs").get("tabs").asStringArray()));
        // Stops the executor's thread, then the server.
        gameThread.shutdownNow();
        server.stop();
    }

    /**
     * Points the client at the service, gets the user's access token and waits for it; the
     * failures the client reports go to {@code reported}.
     */
    public static void signIn(String basePath, String userId, BlockingQueue<String> reported) throws InterruptedException {
        // Every later call goes through the default client with this base path.
        Configuration.getDefaultApiClient().setBasePath(basePath);
        GHelpyUser.getInstance().setApplicationToken("app-token-1");
        // One slot: onInitialized is expected once per sign-in.
        BlockingQueue<Boolean> initialized = new ArrayBlockingQueue<>(1);
        GHelpyUser.getInstance().init(userId, "app-token-1", new GHelpyCallback() {
            @Override
            public void onInitialized() {
                initialized.add(true);
            }

            @Override
            public void onException(GHelpyException e) {
                reported.add(e.getMessage());
            }

            @Override
            public void authFailed() {
                reported.add("token refused");
            }
        });
        // If init fails instead, nothing arrives here and next throws after 10 seconds, while the
        // failure is left in reported.
        next(initialized);
    }

    /** GData and GConfig keep what they fetched in libGDX's preferences: on Android the app's shared preferences. */
    public static void useAppPreferences(Context context) {
        // A dynamic proxy implements only getPreferences, wrapping the private shared preferences
        // named by its argument as AndroidPreferences; every other Application method's handler
        // returns null.
        Gdx.app = (Application) Proxy.newProxyInstance(AnalyticsExample.class.getClassLoader(), new Class[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getPreferences")
                        ? new AndroidPreferences(context.getSharedPreferences((String) args[0], Context.MODE_PRIVATE)) : null);
    }

    /** Runs a call and waits for the result that its callback takes. */
    public static <T> T call(Consumer<GHelpyApiCallback<T>> call) throws InterruptedException {
        // One slot for the single answer; only onSuccess fills it, so a failed call leaves it
        // empty and next times out.
        BlockingQueue<T> result = new ArrayBlockingQueue<>(1);
        call.accept(new GHelpyApiCallback<T>() {
            @Override
            public void onSuccess(T answer, int statusCode, Map<String, List<String>> responseHeaders) {
                result.add(answer);
            }
        });
        return next(result);
    }

    /**
     * Same pattern for GData: noChanges and update become strings, e.g. update with payload
     * support_reward and data {"gems":220} gives "update, payload support_reward, data
     * {"gems":220}".
     */
    public static String gdata(Consumer<GDataUpdateCallback> call) throws InterruptedException {
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        call.accept(new GDataUpdateCallback() {
            @Override
            public void noChanges() {
                result.add("no changes");
            }

            @Override
            public void update(String payload, String data) {
                result.add("update, payload " + payload + ", data " + data);
            }
        });
        return next(result);
    }

    /**
     * Blocks on the executor's single thread; an exception thrown there comes back as an
     * ExecutionException.
     */
    private <T> T onGameThread(Callable<T> call) throws Exception {
        return gameThread.submit(call).get();
    }

    public static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // poll returns null on timeout, and these queues never hold null because add refuses it,
        // so null means no answer came.
        T value = queue.poll(10, TimeUnit.SECONDS);
        if (value == null) {
            throw new AssertionError("no answer within 10 s");
        }
        return value;
    }
}
