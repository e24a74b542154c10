package com.dralevia.zombieoutpost.ui.dialogs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.run.GameRun;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.run.StandInGLThread;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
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

import server.GameClients;

/**
 * Chest info (README job 13: the daily streak's chest rewards) on the game as the start run brings
 * it up: the real launcher on a stand-in GL, a new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChestInfoDialogTest {

    private ActivityController<AndroidLauncher> controller;
    private StandInGLThread glThread;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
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
    public void aTapOnTheDailyStreakChestOpensItsInfo() throws Exception {
        GameClients.startServer(Files.createTempDirectory("chest-info-test"), Paths.get("src/main/content"));
        // a fresh install: Firebase keeps no user of another test's app
        FirebaseAuth.getInstance().signOut();
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        GameClients.pointAtServer();
        AndroidLauncher launcher = controller.get();
        View view = ((AndroidGraphics) launcher.getGraphics()).getView();
        glThread = new StandInGLThread((AndroidGraphics) launcher.getGraphics(), view.getWidth(), view.getHeight());
        glThread.start();
        // a new player: Play on the zone dialog, then the game's first screen
        until(() -> ScreenText.onGLThread().contains("SplashChooseZoneDialog"));
        GameRun.tap(view, 360, 795, 50);
        until(() -> onGame(() -> GameUI.get() != null && GameUI.get().isInitialized()));

        // day 4's reward is the common chest: gems and an undecided item
        boolean shown = onGame(() -> {
            ARewardPayload chest = GameData.get().getDailyStreakGameData().getDefaultIterationRewards()
                    .getDailyRewards().get(4).getRewards().first();
            ARewardWidget.obtain(chest).externalTouchUp();
            return DialogManager.get(ChestInfoDialog.class).isShown();
        });
        assertTrue(shown);
    }
}
