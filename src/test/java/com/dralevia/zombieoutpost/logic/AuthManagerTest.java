package com.dralevia.zombieoutpost.logic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.run.GameRun;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.run.StandInGLThread;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import server.GameClients;

/**
 * Account (README job 21) on the game as the start run brings it up: the real launcher on a
 * stand-in GL, a new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthManagerTest {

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

    private void connect(AuthManager authManager, int times) throws Exception {
        onGame(() -> {
            for (int i = 0; i < times; i++) authManager.connectAccount(AuthProvider.GOOGLE_ANDROID);
            return null;
        });
    }

    @Test
    public void aSecondConnectWhileSigningInStartsNoSecondSignIn() throws Exception {
        GameClients.startServer(Files.createTempDirectory("auth-manager-test"), Paths.get("src/main/content"));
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
        AuthManager authManager = onGame(() -> API.get(AuthManager.class));

        // Connect account, Login with Google, and again while Google's sign-in is still open
        connect(authManager, 2);
        ShadowActivity.IntentForResult signIn = shadowOf(launcher).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertNull("a second sign-in", shadowOf(launcher).getNextStartedActivityForResult());

        ShadowActivity answered = shadowOf(Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get());
        shadowOf(launcher).receiveResult(signIn.intent, answered.getResultCode(), answered.getResultIntent());
        until(() -> ScreenText.onGLThread().contains("\"Account connected\""));

        // once linked, Connect signs in again
        connect(authManager, 1);
        assertNotNull(shadowOf(launcher).getNextStartedActivityForResult());
    }
}
