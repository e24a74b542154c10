package com.lorbenia.talos.runtime.routine.nodes;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.routine.RoutineInstance;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a node of a routine, made from
 * the routine's JSON by type name.
 */
public abstract class RoutineNode {
	protected RoutineInstance routineInstance;

	public void load (RoutineInstance routineInstance, JsonValue jsonValue) {
		this.routineInstance = routineInstance;
	}

	public abstract void receiveSignal (String signal);

	public abstract void tick (float delta);

	public abstract void onEvent (String eventName, Array<PropertyWrapper<?>> payload);

	public abstract boolean isRunning ();

	public abstract void stop ();
}
