package com.dralevia.zombieoutpost.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.api.API;
import com.dralevia.run.GameRun;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.run.StandInGLThread;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import server.GameClients;

/**
 * Travel (README job 5) on the game as the start run brings it up: a logic-driven transition, as a
 * travel that downloads its location plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransitionScreenTest {

    private ActivityController<AndroidLauncher> controller;
    private StandInGLThread glThread;

    @After
    public void tearDown() throws Exception {
        // a stopped GL thread never answers the pause
        if (glThread.failure == null) controller.pause().stop().destroy();
        glThread.finish();
        API.Instance().dispose();
    }

    /** Turns Android's main looper, as the start run does, until the condition holds. */
    private void until(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.call()) {
            if (glThread.failure != null) throw new AssertionError("the game stopped", glThread.failure);
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The action on the game's thread, between two frames. */
    private <T> T onGame(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        Gdx.app.postRunnable(task);
        until(task::isDone);
        return task.get();
    }

    @Test
    public void theAnimationEndingAfterTheLogicFinishesTheTransitionOnce() throws Exception {
        GameClients.startServer(Files.createTempDirectory("transition-screen-test"), Paths.get("src/main/content"));
        FirebaseAuth.getInstance().signOut();
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        GameClients.pointAtServer();
        View view = ((AndroidGraphics) controller.get().getGraphics()).getView();
        glThread = new StandInGLThread((AndroidGraphics) controller.get().getGraphics(), view.getWidth(), view.getHeight());
        glThread.start();
        until(() -> ScreenText.onGLThread().contains("SplashChooseZoneDialog"));
        GameRun.tap(view, 360, 795, 50);
        until(() -> onGame(() -> GameUI.get() != null && GameUI.get().isInitialized()));

        // the download reports full progress and its end; the animation then plays to its end
        AtomicInteger finished = new AtomicInteger();
        onGame(() -> {
            TransitionScreen screen = CustomScreenManager.get(TransitionScreen.class);
            screen.show(true, false, false);
            screen.setTransitionCompleteListener(finished::incrementAndGet);
            screen.setProgress(1f);
            screen.setLogicFinished();
            return null;
        });
        long end = System.nanoTime() + Duration.ofSeconds(3).toNanos();
        until(() -> System.nanoTime() > end);

        assertEquals(1, finished.get());
    }
}
