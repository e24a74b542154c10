/*
 * Shows a progress indicator that, on each game tick, follows a bound actor at a fixed offset and
 * fills over a set duration. It registers itself for events when built. startTimer arms it. When
 * time passes the duration, it runs the callback once, clears its state, removes itself from the
 * stage and unregisters through Gdx.app.postRunnable, which does the removal outside this handler
 * call. A finished navigation clears it without running the callback.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.ui.widgets.LoadingActor;

public class MissionLootLoadingWidget extends LoadingActor implements EventListener {

	private Actor character;
	private float duration;
	private Runnable onComplete;
	private float time;
	private Vector2 tmp = new Vector2();
	private Vector2 offset = new Vector2();

	public MissionLootLoadingWidget() {
		super(120);
		API.get(EventModule.class).registerEventListener(this);
	}

	public void bindTo (Actor character, float ox, float oy) {
		this.character = character;
		offset.set(ox, oy);
	}

	@EventHandler
	public void onGameTickEvent(GameTickEvent event) {
		if (character != null) {
			Group parent = getParent();
			// The character's local origin is mapped into the parent's coordinates every tick, so
			// the widget keeps up with a moving actor.
			character.localToActorCoordinates(parent, tmp.setZero());
			setPosition(tmp.x + offset.x, tmp.y + offset.y);
		}

		if (onComplete != null) {
			time += event.delta;
			// Progress max is 1, so a 2-second timer at 0.5 seconds shows 0.25.
			setValue(time / duration);

			if (time > duration) {
				// Clamping keeps the bar at full and stops any overshoot from showing.
				time = duration;
				onComplete.run();
				onComplete = null;
				character = null;

				remove();
				Gdx.app.postRunnable(() -> {
					API.get(EventModule.class).removeEventListener(MissionLootLoadingWidget.this);
				});
			}
		}
	}

	@EventHandler
	public void onLevelChanged(NavigationCompletedEvent event) {
		character = null;
		onComplete = null;
		remove();
	}

	public void startTimer (float duration, Runnable onComplete) {
		this.onComplete = onComplete;
		this.duration = duration;
		time = 0;
		setProgressMax(1);
	}
}
