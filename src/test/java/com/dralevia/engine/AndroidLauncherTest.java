package com.dralevia.engine;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.dralevia.run.ShadowAndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

    @Test
    public void backToTheSplashCancelsTheRequestsStillPending() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        AtomicBoolean cancelled = new AtomicBoolean();
        try (ServerSocket silent = new ServerSocket(0)) {
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl("http://localhost:" + silent.getLocalPort() + "/");
            Gdx.app.getNet().sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                }

                @Override
                public void failed(Throwable t) {
                }

                @Override
                public void cancelled() {
                    cancelled.set(true);
                }
            });

            ((EngineGameAdapter) launcher.getApplicationListener()).setToSplashLanguageChanged();
        }
        assertTrue(cancelled.get());
    }
}
