package com.lorbenia.talos.runtime.routine;

import com.badlogic.gdx.utils.Array;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): gets the events a routine sends;
 * the payload starts with the routine's target object ("target").
 */
public interface RoutineEventInterface {
	void onEventFromRoutines (String eventName, Array<PropertyWrapper<?>> payload);
}
