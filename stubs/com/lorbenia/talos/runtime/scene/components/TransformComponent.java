package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.scene.GameObject;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): an object's place relative to
 * its parent, and its place in the world as the last renderer update composed it (scale, then
 * rotation in degrees, then translation, parent by parent).
 */
public class TransformComponent extends AComponent {
	public Vector2 position = new Vector2();
	public Vector2 scale = new Vector2(1, 1);
	public float rotation;

	public Vector2 worldPosition = new Vector2();
	public Vector2 worldScale = new Vector2(1, 1);
	public float worldRotation;

	/**
	 * Composes this transform onto the parent's world transform; with no parent the local values are
	 * the world values.
	 */
	public void updateWorld (TransformComponent parent) {
		if (parent == null) {
			worldPosition.set(position);
			worldScale.set(scale);
			worldRotation = rotation;
			return;
		}
		worldPosition.set(position).scl(parent.worldScale).rotateDeg(parent.worldRotation).add(parent.worldPosition);
		worldScale.set(parent.worldScale).scl(scale);
		worldRotation = parent.worldRotation + rotation;
	}

	/**
	 * Maps a point from the object's local space to world space in place, walking the current parent
	 * chain (not the cached world values).
	 */
	public static Vector2 localToWorld (GameObject gameObject, Vector2 vector) {
		GameObject current = gameObject;
		while (current != null) {
			TransformComponent transform = current.getComponent(TransformComponent.class);
			if (transform != null) {
				vector.scl(transform.scale).rotateDeg(transform.rotation).add(transform.position);
			}
			current = current.getParent();
		}
		return vector;
	}

	/**
	 * Maps a world point into the object's local space in place, using the cached world values.
	 */
	public static Vector2 worldToLocal (GameObject gameObject, Vector2 vector) {
		TransformComponent transform = gameObject.getComponent(TransformComponent.class);
		if (transform == null) return vector;
		return vector.sub(transform.worldPosition).rotateDeg(-transform.worldRotation).scl(1f / transform.worldScale.x, 1f / transform.worldScale.y);
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		readVector(jsonValue.get("position"), position);
		readVector(jsonValue.get("scale"), scale);
		rotation = jsonValue.getFloat("rotation", 0);
	}

	static void readVector (JsonValue value, Vector2 out) {
		if (value != null) out.set(value.getFloat("x", out.x), value.getFloat("y", out.y));
	}
}
