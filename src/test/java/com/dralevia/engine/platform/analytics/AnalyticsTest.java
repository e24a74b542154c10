/*
 * Builds an Analytics against a stub Application whose postRunnable runs its runnable at once. It
 * forces the private in-flight flag on through reflection and delivers a batch response for
 * session -1 straight to the response listener. The flag must then be off. tearDown removes the
 * listener from the event module and clears Gdx.app.
 */
package com.dralevia.engine.platform.analytics;

import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.analytics.listener.NSessionValueHolder;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The batch timer's in-flight flag, which keeps one batch going at a time and must be let go
 * when a batch ends.
 */
public class AnalyticsTest {

    private Analytics<Object> analytics;

    @After
    public void tearDown() {
        if (analytics != null) API.get(EventModule.class).removeEventListener(analytics);
        // Gdx.app is static, so clearing it keeps the proxy out of later tests.
        Gdx.app = null;
    }

    @Test
    public void aBatchAnsweredWhileNoPlayerDataIsLoadedLetsTheNextBatchGo() throws Exception {
        // the game thread's runnables run at once
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> {
            // Every other method returns null, and a method with a primitive return type would
            // make the proxy throw NullPointerException.
            if (method.getName().equals("postRunnable")) ((Runnable) args[0]).run();
            return null;
        });
        EngineInit.init();
        // A module is registered only when none is registered yet, so an existing one is kept
        // rather than replaced.
        if (API.get(EventModule.class) == null) {
            API.Instance().register(new EventModule());
        }
        analytics = new Analytics<Object>() {
            @Override
            public void inject(Object launcher) {
            }

            @Override
            protected ILocalDBManager getDBManager() {
                // A null database manager leaves no stored events to read while the response is
                // handled.
                return null;
            }
        };
        // The field name is looked up as a string, so renaming the field breaks the test with
        // NoSuchFieldException rather than at compile time.
        Field field = Analytics.class.getDeclaredField("tryingToSend");
        field.setAccessible(true);
        AtomicBoolean tryingToSend = (AtomicBoolean) field.get(analytics);
        // Setting the flag by hand stands for a batch in flight without sending one.
        tryingToSend.set(true);

        // no save data is registered: the batch went with session -1
        analytics.new BatchSendResponseListener().onBatchResponseReceived(new AnalyticsClient.BatchRequestContext<>(new NSessionValueHolder(-1)));

        assertFalse("a batch still in flight", tryingToSend.get());
    }
}
