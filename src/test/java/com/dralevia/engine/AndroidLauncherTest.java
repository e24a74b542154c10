/*
 * Runs the real launcher under Robolectric with the graphics shadow and checks two splash
 * behaviours. The first test leaves an HTTP request pending against a local socket that never
 * answers, then goes back to the splash and expects the request's cancelled callback. The other
 * two tests post the maintenance event into the first frame and drive frames with a
 * StandInGLThread. They then poll the GL thread through postRunnable until the splash assets load
 * or the dialog appears. okButton and splashAssetsLoaded read the scene and the splash state on
 * that thread, and every test tears down the activity, then the GL thread, then the API.
 */
package com.dralevia.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.net.ServerMaintenanceEvent;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.run.StandInGLThread;
import com.dralevia.zombieoutpost.OutpostSplashScreen;
import com.dralevia.zombieoutpost.ui.utils.splash.SplashOffsetButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

    @Test
    public void backToTheSplashCancelsTheRequestsStillPending() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        AtomicBoolean cancelled = new AtomicBoolean();
        // Port 0 binds any free port; the socket is never accepted or answered, and it stays open
        // until after setToSplashLanguageChanged, so the request is still pending when the splash
        // is re-entered.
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
                    // Only cancellation sets the flag; a response or a failure leaves it false, so
                    // the assertion tells cancel apart from any other ending.
                    cancelled.set(true);
                }
            });

            ((EngineGameAdapter) launcher.getApplicationListener()).setToSplashLanguageChanged();
        }
        // The check runs with no wait, so the cancelled callback has to have run by the time the
        // try block has closed the socket.
        assertTrue(cancelled.get());
    }

    @Test
    @Config(shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
    public void maintenanceBeforeTheSplashAssetsShowsItsDialogOnceLoaded() throws Exception {
        // setup() runs the activity through create, start and resume, so the launcher's
        // application is up before the event is posted.
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();
        // runs in the first frame, after create and before the splash has loaded its assets
        Gdx.app.postRunnable(ServerMaintenanceEvent::fire);
        View view = ((AndroidGraphics) launcher.getGraphics()).getView();
        StandInGLThread glThread = new StandInGLThread((AndroidGraphics) launcher.getGraphics(), view.getWidth(), view.getHeight());
        glThread.start();
        try {
            // A 60-second overall deadline; each turn idles the main looper by 10 ms of
            // Robolectric time and sleeps 10 ms of real time, and each splashAssetsLoaded call can
            // itself block for up to 5 s.
            long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
            while (!splashAssetsLoaded()) {
                assertTrue("timed out", System.nanoTime() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // ScreenText lists each visible actor by class name, so the dialog shows up as its
            // class name in the text.
            assertTrue(ScreenText.onGLThread().contains("SplashMaintenanceDialog"));
        } finally {
            // The activity is destroyed first, then the GL thread is stopped, then the API
            // singleton is disposed, so the next test starts from a fresh API.
            controller.pause().stop().destroy();
            glThread.finish();
            API.Instance().dispose();
        }
    }

    @Test
    @Config(shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
    public void theMaintenanceDialogsOkClosesIt() throws Exception {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidLauncher launcher = controller.get();
        Gdx.app.postRunnable(ServerMaintenanceEvent::fire);
        View view = ((AndroidGraphics) launcher.getGraphics()).getView();
        StandInGLThread glThread = new StandInGLThread((AndroidGraphics) launcher.getGraphics(), view.getWidth(), view.getHeight());
        glThread.start();
        try {
            long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
            while (!ScreenText.onGLThread().contains("SplashMaintenanceDialog")) {
                assertTrue("timed out", System.nanoTime() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            // what the OK button runs as its release ends
            CompletableFuture<Runnable> onOk = new CompletableFuture<>();
            // The button is looked up on the GL thread, where the scene is changed; the future
            // carries its click runnable back, and a null runnable means OK has no action.
            Gdx.app.postRunnable(() -> onOk.complete(okButton(Gdx.input.getInputProcessor()).getOnClick()));
            assertNotNull("OK does nothing", onOk.get(5, TimeUnit.SECONDS));
            // The OK action is posted before the screen read that follows, so it runs first and
            // the read sees the scene after it.
            Gdx.app.postRunnable(onOk.get());
            assertFalse(ScreenText.onGLThread().contains("SplashMaintenanceDialog"));
        } finally {
            controller.pause().stop().destroy();
            glThread.finish();
            API.Instance().dispose();
        }
    }

    /**
     * Depth-first search from an input processor through multiplexer processors, stage actors and
     * group children; the first SplashOffsetButton found wins, and a branch with no button gives
     * null.
     */
    private static SplashOffsetButton okButton(Object of) {
        if (of instanceof SplashOffsetButton) return (SplashOffsetButton) of;
        Iterable<?> children = of instanceof InputMultiplexer ? ((InputMultiplexer) of).getProcessors()
                : of instanceof Stage ? ((Stage) of).getActors() : of instanceof Group ? ((Group) of).getChildren() : null;
        // Any other type has no children, so it falls back to an empty list and the loop ends at
        // once.
        for (Object child : children == null ? java.util.List.of() : children) {
            SplashOffsetButton found = okButton(child);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads isLoaded on the GL thread; a listener or splash of another type throws
     * ClassCastException, and no frame within 5 s makes get throw a timeout.
     */
    private static boolean splashAssetsLoaded() throws Exception {
        CompletableFuture<Boolean> loaded = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> loaded.complete(((OutpostSplashScreen) ((EngineGameAdapter) Gdx.app.getApplicationListener())
                .getSplash()).getResourceProvider().isLoaded()));
        return loaded.get(5, TimeUnit.SECONDS);
    }
}
