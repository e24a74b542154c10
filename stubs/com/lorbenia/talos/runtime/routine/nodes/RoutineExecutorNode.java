package com.lorbenia.talos.runtime.routine.nodes;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.routine.RoutineInstance;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): runs its steps one after another
 * once it gets "startSignal". Steps ("steps" in JSON): {"action": "delay", "duration"}, {"action":
 * "event", "name", "target" (optional path of an object in the container), "properties": [...]}
 * and {"action": "wait", "event"} (until the routine is posted that event). Steps run on ticks only.
 */
public class RoutineExecutorNode extends RoutineNode {
	private final Array<JsonValue> steps = new Array<>();
	private int stepIndex;
	private float stepTime;
	private boolean running;
	private String awaitedEvent;
	private boolean awaitedEventArrived;

	@Override
	public void load (RoutineInstance routineInstance, JsonValue jsonValue) {
		super.load(routineInstance, jsonValue);
		JsonValue stepValues = jsonValue.get("steps");
		if (stepValues == null) return;
		for (JsonValue step : stepValues) {
			steps.add(step);
		}
	}

	/**
	 * "startSignal" (re)starts the steps from the first.
	 */
	@Override
	public void receiveSignal (String signal) {
		if (!"startSignal".equals(signal)) return;
		stepIndex = 0;
		stepTime = 0;
		awaitedEvent = null;
		running = true;
	}

	@Override
	public void tick (float delta) {
		if (!running) return;
		stepTime += delta;
		while (running && stepIndex < steps.size) {
			JsonValue step = steps.get(stepIndex);
			String action = step.getString("action");
			if (action.equals("delay")) {
				float duration = step.getFloat("duration", 0);
				if (stepTime < duration) return;
				stepTime -= duration;
			} else if (action.equals("event")) {
				routineInstance.sendEventFromNode(step);
			} else if (action.equals("wait")) {
				if (awaitedEvent == null) {
					awaitedEvent = step.getString("event");
					awaitedEventArrived = false;
				}
				if (!awaitedEventArrived) return;
				awaitedEvent = null;
				stepTime = 0;
			} else {
				throw new GdxRuntimeException("Unknown routine step " + action);
			}
			stepIndex++;
		}
		running = false;
	}

	@Override
	public void onEvent (String eventName, Array<PropertyWrapper<?>> payload) {
		if (eventName.equals(awaitedEvent)) awaitedEventArrived = true;
	}

	@Override
	public boolean isRunning () {
		return running;
	}

	@Override
	public void stop () {
		running = false;
		awaitedEvent = null;
	}
}
