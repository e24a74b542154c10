/*
 * Holds the shared state of a mission world view (the loaded scene, its display actor, the party,
 * the entities and the fighters by id) and drives it once per frame. update does nothing until
 * initialized is set. After that it eases the camera offset, updates each entity, repositions the
 * actor, updates the target listener and counts down one pending delayed call. clear detaches
 * fighters' and entities' game objects and empties the collections. Subclasses supply the effect
 * layer that holds overlay widgets.
 */
package com.dralevia.zombieoutpost.logic.worlds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionCharacter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionFighter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionWorldEntity;
import com.dralevia.zombieoutpost.ui.pages.missions.TargetListener;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

import java.util.Iterator;

/**
 * Base class for the world/arena view for a mission.
 */
public abstract class AMissionWorld {
	protected static Vector2 tmp = new Vector2();

	/**
	 * The actual scene from the world. You can access any object in it and play with them however you need.
	 * <p>
	 * See {@link GameObject} and {@link Scene} in the engine.
	 */
	protected Scene scene;

	/**
	 * The world actor. Basically an actor that displays the talos scene.
	 */
	protected GameObjectActor gameObjectActor;

	/**
	 * The fighter characters in the party.
	 */
	protected Array<MissionCharacter> party = new Array<>();

	/**
	 * Generic entities updated by the mission world.
	 */
	protected Array<MissionWorldEntity> entities = new Array<>();

	/**
	 * Keyed by fighter id; clear detaches each fighter's game object and drops the widgets
	 * attached to it.
	 */
	protected ObjectMap<String, MissionFighter> fighters = new ObjectMap<>();

	protected boolean initialized = false;
	protected Vector2 viewportPosition = new Vector2();
	protected Vector2 viewportSize = new Vector2();
	protected Vector2 cameraOffset = new Vector2();
	protected Vector2 cameraShakeOffset = new Vector2();

	protected TargetListener targetListener = new TargetListener();

	protected Vector2 cameraOffsetTarget = new Vector2();

	protected Runnable delayedCall;
	protected float delayedCallRemaining;

	/**
	 * Divides the seconds passed to scheduleRunnable, so with a multiplier of 2 a 3-second delay
	 * waits 1.5 seconds of dt.
	 */
	private float timeScaleMultiplier = 1f;

	/*
	Getters
	 */
	public Scene getScene() {
		return scene;
	}


	public Array<MissionCharacter> getParty() {
		return party;
	}

	public Array<MissionWorldEntity> getEntities() {
		return entities;
	}

	public ObjectMap<String, MissionFighter> getFighters() {
		return fighters;
	}

	public GameObjectActor getGameObjectActor() {
		return gameObjectActor;
	}

	public Vector2 getViewportPosition() {
		return viewportPosition;
	}

	public Vector2 getViewportSize() {
		return viewportSize;
	}

	public float getTimeScaleMultiplier() {
		return timeScaleMultiplier;
	}

	/**
	 * The assignment is posted to run on a later frame, and the multiplier is read at that moment.
	 * Only one delayed call is held, so scheduling again replaces a pending one.
	 */
	public void scheduleRunnable(Runnable run, float seconds) {
		Gdx.app.postRunnable(() -> {
			delayedCall = run;
			delayedCallRemaining = seconds / timeScaleMultiplier;
		});
	}

	/**
	 * Returns the position of the main character.
	 */
	public void getPartyPosition(Vector2 out) {
		// With an empty party, out is left unchanged.
		if (party.size == 0) return;
		MissionCharacter mainCharacter = party.first();
		out.set(mainCharacter.getPosition());
	}

	public void update(float dt) {
		if (!initialized) return;

		MiscUtils.followVector(cameraOffset, cameraOffsetTarget, 300, dt);

		for (int i = 0; i < entities.size; i++) {
			MissionWorldEntity entity1 = entities.get(i);
			entity1.update(dt);
		}

		setGameActorOffsetToViewport();

		targetListener.update();

		// The call fires only once the countdown goes strictly below zero, and the reference is
		// then cleared so it runs once.
		if (delayedCall != null) {
			delayedCallRemaining -= dt;
			if (delayedCallRemaining < 0) {
				delayedCallRemaining = 0;
				delayedCall.run();

				delayedCall = null;
			}
		}
	}

	public void setGameActorOffsetToViewport() {
		// Wraps the x position into one viewport width: x 2500 with width 1000 gives 500, so the
		// actor sits at -(500 + shake x). The vertical position stays at 0.
		float px = viewportPosition.x % viewportSize.x;
		float py = viewportPosition.y % viewportSize.y;
		gameObjectActor.setPosition(-(px + cameraShakeOffset.x), 0);
	}

	/**
	 * Reports that the entity was destroyed.
	 */
	public void reportRemoved(MissionWorldEntity entity) {
		entities.removeValue(entity, true);
	}

	/**
	 * Clears this world completely.
	 */
	public void clear() {
		// Dropped first, so a pending callback can't fire into the cleared world.
		delayedCall = null;

		Iterator<MissionWorldEntity> iter = entities.iterator();
		while (iter.hasNext()) {
			GameObject go = iter.next().getGo();
			// Each entity's game object must still have a parent here.
			go.getParent().removeObject(go);
		}

		party.clear();
		entities.clear();
		Iterator<ObjectMap.Entry<String, MissionFighter>> iterator = fighters.iterator();
		while (iterator.hasNext()) {
			ObjectMap.Entry<String, MissionFighter> entry = iterator.next();
			MissionFighter t = entry.value;
			GameObject go = t.getGo();
			go.getParent().removeObject(go);
			t.removeHPBar();
			t.removeUsernameWidget();
			t.removePVPBubble();
		}
		fighters.clear();

		targetListener.clean();
	}

	/**
	 * Sets time scale of the fighters' spine animations.
	 */
	public void setTimeScaleMultiplier(float timeScaleMultiplier) {
		// Later scheduleRunnable delays use this value too. Only fighters registered now get their
		// spine animation time scale set.
		this.timeScaleMultiplier = timeScaleMultiplier;
		ObjectMap.Values<MissionFighter> values = fighters.values();
		for (MissionFighter value : values) {
			GameObject go = value.getGo();
			SpineRendererComponent component = go.getComponent(SpineRendererComponent.class);
			if (component != null) {
				component.animationState.setTimeScale(timeScaleMultiplier);
			}
		}
	}

	public abstract Group getEffectLayer();
}
