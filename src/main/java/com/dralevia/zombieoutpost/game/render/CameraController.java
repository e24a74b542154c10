/*
 * Moves a libGDX orthographic camera up and down in response to single-pointer drags, eases its
 * zoom toward a target, and springs it back inside the vertical limits held in CameraData. The
 * touch callbacks set the drag state, and update reads that state each frame. In update, a bound
 * GameObject takes precedence over a moveTo animation, which takes precedence over spring-back.
 * setFrom must run before any drag is accepted, and before update runs while not free and not
 * bound, because those paths read cameraData. moveTo tweens a scene2d Actor, and update copies
 * that actor's Y into the camera.
 */
package com.dralevia.zombieoutpost.game.render;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CameraData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.CameraComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class CameraController extends InputAdapter {
	/**
	 * Holds the limits, start position, zoom and speeds; it is null until setFrom runs, and
	 * touchDown ignores input while it is null.
	 */
	private CameraData cameraData;

	/**
	 * True from a first-pointer touchDown until touchUp; drags are ignored without it, and update
	 * suspends spring-back while it holds.
	 */
	private boolean cameraTouching;
	private float targetZoom;
	private float actualZoom;

	private final Viewport viewport;

	private boolean controls;

	private GameObject boundGO;

	/**
	 * Last drag anchor in world coordinates, so each drag step measures world-space finger motion.
	 */
	private Vector2 prevPoint = new Vector2();
	private Vector2 tmp = new Vector2();
	private Vector2 tmp2 = new Vector2();

	/**
	 * World distance past a limit over which drag damping ramps from 70% to its 90% cap.
	 */
	private final float softSpace = 2f;

	private boolean animating = false;

	private Actor animBindingActor = new Actor();

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	/**
	 * When true, the scroll wheel zooms directly and update stops easing actualZoom.
	 */
	public boolean free;

	public CameraController (Viewport viewport) {
		targetZoom = 1f;
		actualZoom = targetZoom;
		this.viewport = viewport;
	}
	public boolean isControls () {
		return controls;
	}
	public void setControls (boolean controls) {
		this.controls = controls;
	}

	public void setTargetZoom (float targetZoom) {
		this.targetZoom = targetZoom;
	}

	public float getActualZoom() {
		return actualZoom;
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		// Only the first pointer drives the camera, so multi-touch gestures are ignored.
		if (pointer > 0) return false;
		if (cameraData == null) return false;

		if (!controls) return false;

		prevPoint.set(screenX, screenY);
		viewport.unproject(prevPoint);

		cameraTouching = true;

		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) {
		if (pointer > 0) return false;
		if (!cameraTouching) return false;
		if (!controls) return false;

		tmp2.set(screenX, screenY);
		viewport.unproject(tmp2);

		final float currentX = tmp2.x;
		final float currentY = tmp2.y;

		tmp.set(currentX, currentY);
		// tmp becomes the world-space finger delta; the camera moves opposite to it, so the
		// content follows the finger.
		tmp.sub(prevPoint);

		Camera camera = viewport.getCamera();
		float nextY = camera.position.y - tmp.y;

		float bottomPercentage = 0;
		float topPercentage = 0;

		// dragging past a limit is damped, the further past it the stronger
		if (nextY < cameraData.getBottom() && tmp.y > 0) {
			// Damping applies only when the drag pushes further past the bottom; dragging back
			// toward the range is undamped.
			float distance = Math.abs(nextY - cameraData.getBottom());

			// Example: a distance of 1 maps to 0.7 + 0.5 * 0.3 = 0.85, and anything past about
			// 1.33 clamps to 0.9, so at least 70% of the motion is removed.
			float percentage = MathUtils.map(0, softSpace, 0.7f, 1f, distance);
			percentage = MathUtils.clamp(percentage, 0.7f, 0.9f);
			bottomPercentage = percentage;
		}

		if (nextY > cameraData.getTop() && tmp.y < 0) {
			float distance = Math.abs(nextY - cameraData.getTop());

			float percentage = MathUtils.map(0, softSpace, 0.7f, 1f, distance);
			percentage = MathUtils.clamp(percentage, 0.7f, 0.9f);
			topPercentage = percentage;
		}



		// With a factor of 0.9, only 10% of the finger delta moves the camera.
		tmp.y *= (1 - Math.max(bottomPercentage, topPercentage));

		camera.position.y = camera.position.y - tmp.y;

		// The camera has moved by the applied delta, so the same screen point now unprojects that
		// far away; the anchor is shifted to match, so the next step counts only new finger
		// motion.
		prevPoint.set(currentX - tmp.x, currentY - tmp.y);

		camera.update();

		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
		if (pointer > 0) return false;

		// Clearing the flag lets update start pulling the camera back inside its limits.
		cameraTouching = false;

		return super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean scrolled (float amountX, float amountY) {
		// Scroll adds amountY straight to both actualZoom and the camera zoom, with no clamping.
		if (free) {
			Camera camera = viewport.getCamera();
			actualZoom += amountY;
			((OrthographicCamera)camera).zoom += amountY;
			camera.update();
		}
		return super.scrolled(amountX, amountY);
	}

	public void update(float delta) {
		// Read before any override; when a bound object or animation moved the camera, the write
		// at the end of the limit block is skipped, so this stale value is not restored.
		float cameraPositionY = viewport.getCamera().position.y;

		boolean animatedCamera = false;


		// While bound, position and zoom come entirely from the object's components each frame.
		if (boundGO != null) {
			TransformComponent transformComponent = boundGO.getComponent(TransformComponent.class);
			CameraComponent cameraComponent = boundGO.getComponent(CameraComponent.class);
			viewport.getCamera().position.set(transformComponent.position.x, transformComponent.position.y, 0f);
			((OrthographicCamera)viewport.getCamera()).zoom = cameraComponent.zoom;

			animatedCamera = true;
		} else if (animating) {
			// follow the actor that is running the move animation
			float correctY = animBindingActor.getY();
			viewport.getCamera().position.y = correctY;
			animatedCamera = true;
		}

		// should be ignoring zoom stuffs when bound to an object
		if (!free && boundGO == null) {
			// Eases by a fraction of speed * delta per frame, for example 5 * 0.016 = 8% of the
			// gap, and stops within 0.001 to avoid endless tiny steps.
			if (targetZoom != actualZoom && Math.abs(actualZoom - targetZoom) > 0.001f) {
				actualZoom = MathUtils.lerp(actualZoom, targetZoom, cameraData.getUnZoomSpeed() * delta);
			}
		}

		// should be ignoring zoom stuffs when bound to an object
		if (boundGO == null) {
			((OrthographicCamera) viewport.getCamera()).zoom = actualZoom;
		}

		if (!cameraTouching) {
			if (!animatedCamera && controls) {
				if (cameraPositionY < cameraData.getBottom()) {
					// we are below the bottom camera limit, should we go up?
					cameraPositionY += delta * 20f;
					if (cameraPositionY > cameraData.getBottom()) {
						cameraPositionY = cameraData.getBottom();
					}
				} else if (cameraPositionY > cameraData.getTop()) {
					// we are above the top camera limit, should we go down?
					cameraPositionY -= delta * 20f;
					if (cameraPositionY < cameraData.getTop()) {
						cameraPositionY = cameraData.getTop();
					}
				}

				viewport.getCamera().position.y = cameraPositionY;
			}
		}

		// Runs on every path, so matrices reflect any override or zoom change made above.
		viewport.getCamera().update();
	}

	/**
	 * Applies the level's starting camera and enables drag controls; it must run before drags or
	 * normal update.
	 */
	public void setFrom (CameraData cameraData) {
		this.cameraData = cameraData;
		viewport.getCamera().position.set(cameraData.getX(), cameraData.getY(), 0);
		actualZoom = targetZoom = cameraData.getZoom();
		// start slightly zoomed in, update() eases towards the target zoom
		actualZoom -= 0.2f;
		controls = true;
	}

	public void setPosition(float x, float y) {
		viewport.getCamera().position.set(x, y, 0);
	}

	public void setPosition(float x) {
		// The single value sets Y, and X is forced to 0.
		viewport.getCamera().position.set(0, x, 0);
	}

	public void moveTo(float y, float time) {
		moveTo(y, time, Interpolation.linear);
	}

	public void moveTo(float y, float time, Interpolation interpolation) {
		moveTo(y, time, interpolation, null);
	}

	/**
	 * Tweens from the current camera Y to y; clearActions drops any running tween together with
	 * its callback, so a new call restarts cleanly. The completion step clears animating, detaches
	 * the actor and then runs the optional callback.
	 */
	public void moveTo(float y, float time, Interpolation interpolation, Runnable completeRunnable) {
		animating = true;
		// scene2d actions advance only when act is called on the actor.
		GameUI.addActorEntityToGame(animBindingActor);

		animBindingActor.clearActions();
		animBindingActor.setY(viewport.getCamera().position.y);

		animBindingActor.addAction(Actions.sequence(
			Actions.moveTo(0, y, time, interpolation),
			Actions.run(new Runnable() {
				@Override
				public void run () {
					animating = false;
					animBindingActor.remove();
					if (completeRunnable != null) {
						completeRunnable.run();
					}
				}
			})
		));
	}

	/**
	 * While bound, update skips zoom easing, moveTo following and the limit spring-back.
	 */
	public void bindTo(GameObject followerGO) {
		this.boundGO = followerGO;
	}

	public void unBind() {
		this.boundGO = null;
	}

	/**
	 * Converts the UI band plus its margins to game Y and pans the minimum distance needed to show
	 * it. Example: world height 10, zoom 1, camera at 5 gives a view of 0..10; a minGameY of -2
	 * yields a target of 3. The bottom edge is checked first, so it wins when the band is taller
	 * than the view; the target is clamped to the limits.
	 */
	public void ensureUISpaceVisibility(float minUIY, float maxUIY, float marginMinUIY, float marginMaxUIY) {
		MiscUtils.uiToGame(tmp.set(0, minUIY - marginMinUIY));
		float minGameY = tmp.y;

		MiscUtils.uiToGame(tmp.set(0, maxUIY + marginMaxUIY));
		float maxGameY = tmp.y;

		// The visible world height grows with zoom.
		float cameraWorldHeight = this.viewport.getWorldHeight() * ((OrthographicCamera)this.viewport.getCamera()).zoom;
		float cameraPositionY = this.viewport.getCamera().position.y;
		float cameraBottom = cameraPositionY - cameraWorldHeight/ 2;
		float cameraTop = cameraPositionY + cameraWorldHeight / 2;

		float cameraTarget = cameraPositionY;
		if(minGameY < cameraBottom) {
			cameraTarget = minGameY + cameraWorldHeight/2;
		}else if(maxGameY > cameraTop) {
			cameraTarget = maxGameY - cameraWorldHeight/2;
		}

		cameraTarget = MathUtils.clamp(cameraTarget, cameraData.getBottom(), cameraData.getTop());

		if(cameraTarget != cameraPositionY) {
			moveTo(cameraTarget, 0.1f);
		}
	}

	/**
	 * Pans with pow3 easing to the configured destination, only when it differs from the starting
	 * Y.
	 */
	public void levelAcknowledged () {
		if (cameraData.getMoveTo() != cameraData.getY()) {
			moveTo(cameraData.getMoveTo(), cameraData.getMoveToDuration(), Interpolation.pow3);
		}
	}

	/**
	 * Returns the camera's own vector, so mutating it moves the camera.
	 */
	public Vector3 getPosition() {
		return viewport.getCamera().position;
	}
}
