package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the view a scene was laid out
 * for, its size in world units and zoom ("size" {x, y}, "zoom" in JSON).
 */
public class CameraComponent extends AComponent {
	public Vector2 size = new Vector2(10, 10);
	public float zoom = 1f;

	@Override
	public void read (Json json, JsonValue jsonValue) {
		TransformComponent.readVector(jsonValue.get("size"), size);
		zoom = jsonValue.getFloat("zoom", 1f);
	}
}
