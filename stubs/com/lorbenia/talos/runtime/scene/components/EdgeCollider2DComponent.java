package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a chain of points in the
 * object's local space, open or closed ("points" [{x, y}...], "isClosed" in JSON).
 */
public class EdgeCollider2DComponent extends AComponent {
	public Array<Vector2> points = new Array<>();
	public boolean isClosed;

	/**
	 * Segment i runs from point i to the next one; the last segment of a closed chain returns to the
	 * first point.
	 */
	public void getSegmentPoints (int i, Vector2 start, Vector2 end) {
		start.set(points.get(i));
		end.set(points.get((i + 1) % points.size));
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		isClosed = jsonValue.getBoolean("isClosed", false);
		JsonValue values = jsonValue.get("points");
		if (values == null) return;
		for (JsonValue point : values) {
			points.add(new Vector2(point.getFloat("x", 0), point.getFloat("y", 0)));
		}
	}
}
