/*
 * Runs libGDX's Android renderer callbacks on its own thread against a StandInGL, after stopping
 * GLSurfaceView's GL thread through reflection. Any throwable ends the thread and is kept in
 * failure, which NewPlayerGame checks while it waits.
 */
package com.dralevia.run;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays GLSurfaceView's GL thread: surface created and changed on the stand-in GL, then a
 * frame about every 16 ms. GLSurfaceView's own thread is stopped first: it would need EGL.
 */
public final class StandInGLThread extends Thread {
	private final AndroidGraphics graphics;
	private final int width;
	private final int height;
	/**
	 * Volatile, so a finish call from the test thread stops the loop before the next frame.
	 */
	private volatile boolean running = true;
	public volatile Throwable failure;

	public StandInGLThread(AndroidGraphics graphics, int width, int height) {
		super("GLThread (stand-in)");
		setDaemon(true);
		this.graphics = graphics;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		try {
			Object androidGLThread = ReflectionHelpers.getField(graphics.getView(), "mGLThread");
			ReflectionHelpers.callInstanceMethod(androidGLThread, "requestExitAndWait");

			AndroidApplicationConfiguration config = ReflectionHelpers.getField(graphics, "config");
			GL20 gl = StandInGL.create(config.useGL30);
			if (config.useGL30) graphics.setGL30((com.badlogic.gdx.graphics.GL30) gl);
			else graphics.setGL20(gl);
			// The config may be null because the shadowed onSurfaceCreated never reads it.
			graphics.onSurfaceCreated((GL10) gl, null);
			graphics.onSurfaceChanged((GL10) gl, width, height);
			InputLog inputLog = new InputLog();
			while (running) {
				long start = System.nanoTime();
				inputLog.attach();
				graphics.onDrawFrame((GL10) gl);
				// A frame that takes 4 ms leaves 12,000,000 ns, slept as 12 ms and 0 ns; a frame
				// longer than 16 ms is followed at once by the next.
				long left = 16_000_000 - (System.nanoTime() - start);
				if (left > 0) Thread.sleep(left / 1_000_000, (int) (left % 1_000_000));
			}
		} catch (Throwable e) {
			failure = e;
		}
	}

	public void finish() throws InterruptedException {
		running = false;
		// Waits at most 5 s; the thread is a daemon, so a thread still running does not keep the
		// JVM alive.
		join(5000);
	}
}
