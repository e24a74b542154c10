/*
 * Brings a new player's game to its first screen, then lets a test wait on conditions and run code
 * on the game's thread. The constructor starts the server with a new temporary data folder and
 * builds the launcher. It replaces the surface's renderer thread with StandInGLThread, waits for
 * the zone dialog, taps Play and waits for GameUI to be initialized. Every wait goes through
 * until, which also reports a GL thread that died, and close must follow when the test is done.
 */
package com.dralevia.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import server.GameClients;

/**
 * The game as the start run brings it up, for a Robolectric test (with ShadowAndroidGraphics and
 * ShadowJWise): the real launcher on a stand-in GL, a new player against the server stand-in,
 * past the zone dialog's Play to the game's first screen.
 */
public final class NewPlayerGame {
	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher launcher;
	private final StandInGLThread glThread;

	public NewPlayerGame(String dataPrefix) throws Exception {
		GameClients.startServer(Files.createTempDirectory(dataPrefix), Paths.get("src/main/content"));
		// a fresh install: Firebase keeps no user of another test's app
		FirebaseAuth.getInstance().signOut();
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		GameClients.pointAtServer();
		launcher = controller.get();
		View view = ((AndroidGraphics) launcher.getGraphics()).getView();
		// The GL thread can only start after setup, since it needs the launcher's graphics and
		// view.
		glThread = new StandInGLThread((AndroidGraphics) launcher.getGraphics(), view.getWidth(), view.getHeight());
		glThread.start();
		try {
			until(() -> ScreenText.onGLThread().contains("SplashChooseZoneDialog"));
			GameRun.tap(view, 360, 795, 50);
			until(() -> onGame(() -> GameUI.get() != null && GameUI.get().isInitialized()));
		} catch (Throwable t) {
			close();
			throw t;
		}
	}

	/** Turns Android's main looper, as the start run does, until the condition holds. */
	public void until(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
		while (!condition.call()) {
			// A GL thread failure is checked only while the condition is false, and it ends the
			// wait at once instead of at the 60-second limit.
			if (glThread.failure != null) throw new AssertionError("the game stopped", glThread.failure);
			assertTrue("timed out", System.nanoTime() < end);
			// Each round advances Robolectric's main looper by 10 ms and also sleeps 10 ms of real
			// time, so the GL thread's frames move on too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** The action on the game's thread, between two frames. */
	public <T> T onGame(Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<>(action);
		Gdx.app.postRunnable(task);
		// Waiting through until keeps the main looper turning; get then returns the result, or
		// throws the action's exception wrapped in an ExecutionException.
		until(task::isDone);
		return task.get();
	}

	public void close() throws InterruptedException {
		// a stopped GL thread never answers the pause
		if (glThread.failure == null) controller.pause().stop().destroy();
		glThread.finish();
		API.Instance().dispose();
	}
}
