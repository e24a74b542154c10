/*
 * Keeps a wrapped actor centred over a scene game object on every frame. act reads the target's
 * world position and projects it through the viewport passed to setTarget. It then converts the
 * point into the wrapped actor's parent coordinates and moves that actor, not this one, to it.
 * Nothing moves until setTarget has been called with a non-null target.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ActorBoundToGameObject extends Actor {

	private Vector2 temp = new Vector2();

	private Actor actor;
	private GameObject target;

	private Viewport gameObjectViewport;

	public ActorBoundToGameObject(Actor actor) {
		this.actor = actor;
	}

	public void setTarget(GameObject target, Viewport viewport) {
		this.target = target;
		this.gameObjectViewport = viewport;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(target == null) return;

		Vector2 worldPosition = target.getComponent(TransformComponent.class).worldPosition;

		temp.set(worldPosition);

		// Viewport.project gives y measured up from the bottom, while screenToLocalCoordinates
		// expects y measured down from the top, so y is mirrored against the window height.
		gameObjectViewport.project(temp);
		temp.y = Gdx.graphics.getHeight() - temp.y;

		// The wrapped actor must already have a parent, and the target must carry a
		// TransformComponent.
		actor.getParent().screenToLocalCoordinates(temp);

		// Packing first makes a Label's width and height match its current text, so the centring
		// below uses the real text size.
		if(actor instanceof Label) {
			((Label) actor).pack();
		}

		actor.setPosition(temp.x - actor.getWidth() / 2f, temp.y - actor.getHeight() / 2f);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
}
