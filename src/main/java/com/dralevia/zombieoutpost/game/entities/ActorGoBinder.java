/*
 * Lets scene2d actions animate a scene GameObject through a pooled entity that owns a hidden
 * Actor. bind copies the object's transform into the actor and records the binder in a static map
 * keyed by object. Each update then writes the actor's position, scale and rotation back into the
 * object's TransformComponent. addAction keeps at most one binder per object and appends a step
 * that detaches the binder once the action finishes.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ActorGoBinder extends SimpleEntity {

	/**
	 * Maps each animated object to its active binder, so hasActions and clearActions can find it
	 * and a new action can replace an old one.
	 */
	private static ObjectMap<GameObject, ActorGoBinder> globalBinderMap = new ObjectMap<>();
	static {
		Pooling.ENTITY_POOL.addPool(ActorGoBinder::new, ActorGoBinder.class);
	}

	private Actor actor;
	private GameObject go;

	public ActorGoBinder() {
		actor = new Actor();
	}

	public Actor getActor() {
		return actor;
	}

	public static ActorGoBinder bind (GameObject go) {
		EntitySystem entitySystem = API.get(EntitySystem.class);

		ActorGoBinder binder = entitySystem.createEntity(ActorGoBinder.class);
		binder.set(go);

		return binder;
	}

	public static Actor addAction (GameObject go, Action action) {
		// Any running binder is stopped and detached first, so two actors never write the same
		// transform at once.
		clearActions(go);

		ActorGoBinder binder = bind(go);

		return binder.addInternalAction(go, action);
	}

	public static boolean hasActions (GameObject go) {
		return globalBinderMap.containsKey(go);
	}

	public static void clearActions (GameObject go) {
		if(globalBinderMap.containsKey(go)) {
			ActorGoBinder binder = globalBinderMap.get(go);
			binder.getActor().clearActions();
			binder.detach();
		}
	}

	private Actor addInternalAction (GameObject go, Action action) {

		// The trailing run step detaches the binder after the caller's action completes, which
		// also drops its map entry.
		SequenceAction sequenceAction = Actions.sequence(action, Actions.run(new Runnable() {
			@Override
			public void run () {
				detach();
			}
		}));
		actor.addAction(sequenceAction);

		return actor;
	}

	public void detach () {
		remove();
		// remove must run while go is still set, because remove uses go to delete the map entry;
		// nulling first would leave a stale entry.
		go = null;
	}

	/**
	 * The actor starts from the object's current position, scale and rotation, so actions animate
	 * from where it already is.
	 */
	private void set (GameObject gameObject) {
		this.go = gameObject;
		GameUI.addActorEntityToGame(actor);

		TransformComponent transformComponent = gameObject.getComponent(TransformComponent.class);
		actor.setPosition(transformComponent.position.x, transformComponent.position.y);
		actor.setScale(transformComponent.scale.x, transformComponent.scale.y);
		actor.setRotation(transformComponent.rotation);
		actor.clearActions();

		globalBinderMap.put(gameObject, this);
	}

	@Override
	public void remove () {
		super.remove();
		actor.remove();
		actor.clearActions();
		// A binder that was already detached has no object, so there is no entry to remove.
		if(go != null) {
			globalBinderMap.remove(go);
		}
	}

	@Override
	public void reset () {
		super.reset();
		go = null;
	}

	@Override
	public void update (float delta) {
		// After detach the actor may still exist, but nothing is written back.
		if(go == null) return;
		TransformComponent transformComponent = go.getComponent(TransformComponent.class);
		transformComponent.position.set(actor.getX(), actor.getY());
		transformComponent.scale.set(actor.getScaleX(), actor.getScaleY());
		transformComponent.rotation = actor.getRotation();
	}
}
