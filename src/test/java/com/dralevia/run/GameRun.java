/*
 * Runs the game in one Robolectric test driven from stdin. It links the app's data folder to a
 * kept folder, regrants permissions recorded on earlier runs, builds AndroidLauncher, and starts a
 * StandInGLThread sized to its view. The loop advances the main looper by the real time elapsed,
 * answers activities started for a result and permission requests, prints external activities, and
 * redelivers those the launcher resolves to itself. It feeds each stdin line to enter. On :quit or
 * end of input it pauses, stops and destroys the activity, finishes the GL thread, and prints the
 * alarms left scheduled.
 */
package com.dralevia.run;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dralevia.engine.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game on Robolectric, the Android host here (README, "Start"): the real launcher, a thread
 * that plays the GL thread on a stand-in GL, Android's main looper turned on this thread, and stdin
 * lines as the device's keyboard and touch screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
// Conscrypt as the first security provider breaks the JDK's TLS set-up in this JVM (its EC
// parameters refuse the JDK's binary curves), which the chat socket's stand-in and client use.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameRun {
	// Queued after stdin's last line and compared by identity, so no text line can equal it.
	private static final Object EOF = new Object();

	@Test
	public void play() throws Exception {
		// Sends Android's log output to stdout.
		ShadowLog.stream = System.out;
		// Defaults to target/run-data, settable with the run.data property; it is linked before
		// the launcher is built, so the app's files land there from the start.
		Path kept = Paths.get(System.getProperty("run.data", "target/run-data"));
		keepAppData(kept);
		// the device keeps what its user allowed across starts
		grantedPermissions = kept.resolve("granted-permissions.txt");
		// The file holds one permission per line, as answerPermissionRequest appends them.
		if (Files.exists(grantedPermissions)) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Files.readAllLines(grantedPermissions).toArray(new String[0]));
		}
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		AndroidLauncher launcher = controller.get();
		View view = ((AndroidGraphics) launcher.getGraphics()).getView();
		// The GL thread gets the view's laid-out size, which is also printed as the surface size.
		StandInGLThread glThread = new StandInGLThread((AndroidGraphics) launcher.getGraphics(), view.getWidth(), view.getHeight());
		glThread.start();
		System.out.println("run: surface " + view.getWidth() + "x" + view.getHeight()
				+ "; lines: text, :type TEXT, :key NAME, :tap X Y [MS], :drag X1 Y1 X2 Y2, :screen, :quit");

		BlockingQueue<Object> lines = readLines();
		long last = System.nanoTime();
		while (true) {
			long now = System.nanoTime();
			// Each turn advances the looper's clock by the wall time since the last turn, e.g. a
			// turn 12 ms after the previous one idles 12 ms, so delayed messages run at real pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			last = now;
			// A failure on the GL thread ends the run here, with that failure as the cause.
			if (glThread.failure != null) throw new AssertionError("the game stopped", glThread.failure);
			answerStartedForResult(launcher);
			answerPermissionRequest(launcher);
			// what the game opens outside itself (a browser, the store) shows here, as on a device
			for (Intent started; (started = shadowOf(launcher).getNextStartedActivity()) != null; ) {
				System.out.println("run: activity started: " + started.getAction() + " " + started.getDataString());
				// a link that the app's own manifest takes (its deep links) comes back to the launcher
				ResolveInfo own = launcher.getPackageManager().resolveActivity(started, 0);
				// Only intents that resolve to AndroidLauncher itself go back to it through
				// newIntent; others are only printed.
				if (own != null && AndroidLauncher.class.getName().equals(own.activityInfo.name)) controller.newIntent(started);
			}

			// A 10 ms poll keeps the loop turning the looper while stdin is idle.
			Object line = lines.poll(10, TimeUnit.MILLISECONDS);
			if (line == null) continue;
			if (line == EOF || line.equals(":quit")) break;
			try {
				enter((String) line, view);
			} catch (RuntimeException e) {
				System.out.println("run: " + e.getMessage());
			}
		}

		// the game gets its pause (and saves) on the GL thread, as on a device
		controller.pause().stop().destroy();
		// Finished only after the lifecycle calls, so the pause they bring can still run on the GL
		// thread.
		glThread.finish();
		// what the game left scheduled with the system (its local notifications), as a device keeps it
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(launcher.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// An alarm without a PendingIntent is printed with its time only.
			Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
			System.out.println("run: alarm at " + Instant.ofEpochMilli(alarm.getTriggerAtMs())
					+ (intent == null ? "" : ": " + intent.getStringExtra("notification_name") + " \"" + intent.getStringExtra("notification_title") + "\""));
		}
		// Checked again, because the pause and stop ran on the GL thread after the loop's last
		// check.
		if (glThread.failure != null) throw new AssertionError("the game stopped", glThread.failure);
	}

	/**
	 * Plays Android's part in startActivityForResult (Robolectric only records the intent): an
	 * activity of the app that the launcher started for a result runs, and its result, once it
	 * finishes, goes back to the launcher's onActivityResult (the sign-in stand-in's activity).
	 */
	private static void answerStartedForResult(Activity launcher) {
		// Takes the next recorded start-for-result; with none recorded, or an intent without a
		// component, there is nothing to answer.
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		if (started == null || started.intent.getComponent() == null) return;
		Class<? extends Activity> type;
		try {
			// A component that isn't a loadable Activity class is left unanswered.
			type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException | ClassCastException e) {
			return;
		}
		Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
		// Only an activity that finished during setup has a result to hand back; one still running
		// is left as it is.
		if (!activity.isFinishing()) return;
		ShadowActivity shadow = shadowOf(activity);
		// Delivers the activity's result code and data to the launcher's onActivityResult for the
		// recorded intent.
		shadowOf(launcher).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
		System.out.println("run: " + type.getSimpleName() + " answered request " + started.requestCode);
	}

	/**
	 * The user's answer to the game's permission request (Robolectric only records it): Allow, as a
	 * user taps it on the system's prompt; the system grants the permissions and the launcher gets
	 * onRequestPermissionsResult.
	 */
	private static void answerPermissionRequest(Activity launcher) throws IOException {
		ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
		// The last request stays recorded, so the identity check keeps it from being granted and
		// appended a second time.
		if (asked == null || asked == answeredPermissionRequest) return;
		answeredPermissionRequest = asked;
		shadowOf(launcher.getApplication()).grantPermissions(asked.requestedPermissions);
		// Appends to the file read at start, so the next run begins with these permissions
		// granted.
		Files.write(grantedPermissions, Arrays.asList(asked.requestedPermissions), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		int[] results = new int[asked.requestedPermissions.length];
		// Every permission asked for is answered as granted.
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		System.out.println("run: allowed " + String.join(", ", asked.requestedPermissions) + " (request " + asked.requestCode + ")");
	}

	// The last request answered, kept static because the answering methods are static.
	private static ShadowActivity.PermissionsRequest answeredPermissionRequest;
	private static Path grantedPermissions;

	/** One line of the protocol (README, "Start"). */
	private static void enter(String line, View view) throws InterruptedException {
		if (line.equals(":screen")) {
			System.out.print(ScreenText.onGLThread());
		} else if (line.startsWith(":type ")) {
			type(view, line.substring(":type ".length()));
		} else if (line.startsWith(":key ")) {
			// e.g. ":key back" becomes KEYCODE_BACK, read as a static int field of KeyEvent; an
			// unknown name is rejected.
			String name = "KEYCODE_" + line.substring(":key ".length()).trim().toUpperCase(Locale.ROOT);
			int code;
			try {
				code = KeyEvent.class.getField(name).getInt(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("no key " + name);
			}
			press(view, code);
		} else if (line.startsWith(":tap ")) {
			String[] xy = line.substring(":tap ".length()).trim().split("\\s+");
			// An optional third number is the hold in ms, 50 when absent.
			tap(view, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), xy.length > 2 ? Long.parseLong(xy[2]) : 50);
		} else if (line.startsWith(":drag ")) {
			String[] xy = line.substring(":drag ".length()).trim().split("\\s+");
			drag(view, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
		} else if (line.startsWith(":")) {
			// Any other line starting with a colon is rejected rather than typed.
			throw new IllegalArgumentException("unknown command " + line);
		} else {
			// Plain text is typed, then followed by Enter.
			type(view, line);
			press(view, KeyEvent.KEYCODE_ENTER);
		}
	}

	/** Text as a soft keyboard sends it: one ACTION_MULTIPLE event with its characters. */
	private static void type(View view, String text) {
		if (text.isEmpty()) return;
		// This KeyEvent constructor makes one ACTION_MULTIPLE event carrying the whole string; an
		// empty string returns earlier without sending one.
		view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
	}

	private static void press(View view, int code) {
		long time = SystemClock.uptimeMillis();
		// Down and up share one timestamp, making an instant press.
		view.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0));
		view.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, code, 0));
	}

	/** A touch down, and `hold` ms later (50: a tap, longer: a long press) up, at x, y in the surface's pixels. */
	public static void tap(View view, float x, float y, long hold) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Both the wall clock and the looper's clock move by hold before the up, so the game sees
		// the real press length.
		Thread.sleep(hold);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A touch down at x1, y1, moved in ten steps of 30 ms to x2, y2 and up there (a finger's swipe). */
	private static void drag(View view, float x1, float y1, float x2, float y2) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		for (int i = 1; i <= 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			int action = i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// Step i lies at fraction i/10 of the way, e.g. from x 0 to 100 step 3 is at 30; the
			// tenth event is the up at the end point.
			event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** stdin's lines, then EOF, read on a thread of their own. */
	private static BlockingQueue<Object> readLines() {
		BlockingQueue<Object> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) lines.add(line);
			} catch (IOException e) {
				System.out.println("run: stdin: " + e);
			}
			lines.add(EOF);
		}, "stdin");
		// A daemon, so a reader blocked on stdin doesn't keep the JVM running after the test.
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	/**
	 * The app's data folder (files, shared preferences, databases) becomes a link to one that
	 * stays across runs, in place of Robolectric's fresh temporary folder.
	 */
	private static void keepAppData(Path kept) throws IOException {
		Path dataDir = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		Files.createDirectories(kept);
		File[] made = dataDir.toFile().listFiles();
		// Files already in the data folder move to the kept folder only where it has no file of
		// that name, so what earlier runs kept wins.
		if (made != null) for (File file : made) {
			if (!Files.exists(kept.resolve(file.getName()))) Files.move(file.toPath(), kept.resolve(file.getName()));
		}
		// What is left is deleted, so the folder's own path can become the link.
		deleteTree(dataDir.toFile());
		Files.createSymbolicLink(dataDir, kept.toAbsolutePath());
		System.out.println("run: app data in " + kept.toAbsolutePath());
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		// Children go first, since a directory that isn't empty can't be deleted.
		if (children != null) for (File child : children) deleteTree(child);
		file.delete();
	}
}
