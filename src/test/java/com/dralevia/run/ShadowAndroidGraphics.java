/*
 * A Robolectric shadow that replaces two AndroidGraphics methods: the GL 2.0 check always passes,
 * and surface creation runs without EGL on whatever GL10 the caller passes. The reflector
 * interface reaches the real object's private methods and fields, so the rest of AndroidGraphics
 * keeps its own behaviour and state.
 */
package com.dralevia.run;

import android.view.Display;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureArray;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for the GPU in libGDX's Android graphics: EGL can't run here (its classes come from
 * javax uninstrumented and die in their native static init), so the GL check passes and the
 * surface is created on the stand-in GL (StandInGL) that GameRun's GL thread hands over.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@RealObject
	private AndroidGraphics real;

	@Implementation
	protected boolean checkGL20() {
		return true;
	}

	/** libGDX's own work, less eglGetCurrentContext and logConfig. */
	@Implementation
	protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Graphics graphics = reflector(Graphics.class, real);
		graphics.setupGL(gl);
		graphics.updatePpi();
		graphics.updateSafeAreaInsets();

		AndroidApplicationBase app = graphics.getApp();
		// Every managed mesh, texture, cubemap, texture array, shader and frame buffer of this app
		// is invalidated, as for a fresh GL context, so that they are rebuilt on the new one.
		Mesh.invalidateAllMeshes(app);
		Texture.invalidateAllTextures(app);
		Cubemap.invalidateAllCubemaps(app);
		TextureArray.invalidateAllTextureArrays(app);
		ShaderProgram.invalidateAllShaderPrograms(app);
		FrameBuffer.invalidateAllFrameBuffers(app);
		graphics.logManagedCachesStatus();

		Display display = app.getWindowManager().getDefaultDisplay();
		// The size comes from the default display, not the surface; the onSurfaceChanged call that
		// StandInGLThread makes next applies the view's size.
		graphics.setWidth(display.getWidth());
		graphics.setHeight(display.getHeight());
		// Starting the frame clock here makes the first frame's delta time count from surface
		// creation.
		graphics.setLastFrameTime(System.nanoTime());
		gl.glViewport(0, 0, display.getWidth(), display.getHeight());
	}

	@ForType(AndroidGraphics.class)
	interface Graphics {
		void setupGL(GL10 gl);

		void updatePpi();

		void updateSafeAreaInsets();

		void logManagedCachesStatus();

		@Accessor("app")
		AndroidApplicationBase getApp();

		@Accessor("width")
		void setWidth(int width);

		@Accessor("height")
		void setHeight(int height);

		@Accessor("lastFrameTime")
		void setLastFrameTime(long time);
	}
}
