package com.lorbenia.talos.runtime.routine.serialization;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): an exported routine, the
 * resource of a ROUTINE asset. JSON: {"nodes": [{"type" (a node type of the project's config),
 * "lookup" (optional name to find the node by), ...the node's own fields}]}.
 */
public class RuntimeRoutineData {
	private final Array<JsonValue> nodes = new Array<>();

	public RuntimeRoutineData (JsonValue jsonValue) {
		JsonValue nodeValues = jsonValue.get("nodes");
		if (nodeValues == null) return;
		for (JsonValue nodeValue : nodeValues) {
			nodes.add(nodeValue);
		}
	}

	public Array<JsonValue> getNodes () {
		return nodes;
	}
}
