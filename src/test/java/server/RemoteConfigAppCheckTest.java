package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static server.GameClients.await;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.AppCheckImpl;
import com.dralevia.engine.platform.firebase.AppCheckTokenListener;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The global remote configs the splash fetches, as the game's clients read them: the App Check
 * switch, which once on makes every token request fail, since nothing here attests the app.
 */
public class RemoteConfigAppCheckTest {

    @BeforeClass
    public static void startServerAndClients() throws Exception {
        GameClients.start();
    }

    @AfterClass
    public static void stopClients() throws Exception {
        GameClients.stop();
    }

    /**
     * Completes with the client itself once the fetch callback fires, whether or not it failed, so
     * callers read the refreshed state from the client rather than from the response.
     */
    private static RemoteConfigApiClient fetched(RemoteConfigApiClient client) throws Exception {
        return await(f -> client.getRemoteConfigs((response, failed) -> f.complete(client)));
    }

    /**
     * Folds the listener's two outcomes into one future: success yields the token and failure
     * yields null, so a refused request shows up as a null value rather than an exception.
     */
    private static String token(AppCheckImpl appCheck) throws Exception {
        return await(f -> appCheck.getAppCheckToken(new AppCheckTokenListener() {
            @Override
            public void onAppCheckTokenReceived(String token) {
                f.complete(token);
            }

            @Override
            public void onAppCheckTokenFailed(Throwable error) {
                f.complete(null);
            }
        }));
    }

    @Test
    public void remoteConfigTurnsAppCheckOn() throws Exception {
        // where App Check looks it up
        RemoteConfigApiClient remoteConfig = fetched(await(f -> f.complete(API.Instance().register(new RemoteConfigApiClient()))));
        assertFalse(remoteConfig.checkAppCheckEnabledRemotely());

        AppCheckImpl appCheck = new AppCheckImpl();
        appCheck.inject(null);
        // off by the remote config: requests go with an empty token
        assertEquals("", token(appCheck));

        Store store = ServerStandIn.start().getStore();
        Store.State state = store.state();
        // The store is changed under its own monitor, the same lock taken for the removal below.
        synchronized (store) {
            state.remoteConfigs.add(Store.remoteConfig("app_check_enabled", "1"));
        }
        try {
            assertTrue(fetched(remoteConfig).checkAppCheckEnabledRemotely());
            // on: the token request is refused
            assertEquals(null, token(appCheck));
        } finally {
            synchronized (store) {
                // Removes entries by key, so only the added switch goes and any other configs
                // stay.
                state.remoteConfigs.removeIf(config -> config.get("key").getAsString().equals("app_check_enabled"));
            }
        }
    }
}
