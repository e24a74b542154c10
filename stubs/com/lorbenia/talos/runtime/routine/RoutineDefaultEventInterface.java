package com.lorbenia.talos.runtime.routine;

import com.badlogic.gdx.utils.Array;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the base that routine event
 * listeners extend; by itself it takes no action on an event.
 */
public class RoutineDefaultEventInterface implements RoutineEventInterface {
	@Override
	public void onEventFromRoutines (String eventName, Array<PropertyWrapper<?>> payload) {
	}
}
