package com.lorbenia.talos.runtime.routine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.routine.nodes.RoutineNode;
import com.lorbenia.talos.runtime.routine.serialization.RuntimeRoutineData;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.SavableContainer;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyGameObjectWrapper;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a loaded copy of a routine, its
 * nodes made from the routine data. Nodes start on a signal and advance on tick; when the last
 * running node ends, the listener's onComplete runs. Events the nodes send go to the added event
 * listeners and to the project's default listener. Freed to a pool, it forgets its target,
 * container, listeners and progress.
 */
public class RoutineInstance implements Pool.Poolable {
	private final Array<RoutineNode> nodes = new Array<>();
	private final ObjectMap<String, RoutineNode> customLookup = new ObjectMap<>();
	private final Array<RoutineEventInterface> nodeEventListeners = new Array<>();
	private String talosIdentifier;
	private Object signalPayload;
	private SavableContainer container;
	private RoutineListener listener;
	private boolean wasRunning;

	public void setTalosIdentifier (String talosIdentifier) {
		this.talosIdentifier = talosIdentifier;
	}

	/**
	 * Makes the nodes; a node type the config does not know throws.
	 */
	public void loadFrom (RuntimeRoutineData data, ObjectMap<String, Class<? extends RoutineNode>> routineConfigMap) {
		nodes.clear();
		customLookup.clear();
		for (JsonValue nodeValue : data.getNodes()) {
			String type = nodeValue.getString("type");
			Class<? extends RoutineNode> nodeClass = routineConfigMap.get(type);
			if (nodeClass == null) throw new GdxRuntimeException("Unknown routine node type " + type);
			RoutineNode node;
			try {
				node = ClassReflection.newInstance(nodeClass);
			} catch (ReflectionException e) {
				throw new GdxRuntimeException("Cannot make routine node " + type, e);
			}
			node.load(this, nodeValue);
			nodes.add(node);
			String lookup = nodeValue.getString("lookup", null);
			if (lookup != null) customLookup.put(lookup, node);
		}
	}

	/**
	 * The object the routine acts on.
	 */
	public void setSignalPayload (Object signalPayload) {
		this.signalPayload = signalPayload;
	}

	public void setContainer (SavableContainer container) {
		this.container = container;
	}

	public ObjectMap<String, RoutineNode> getCustomLookup () {
		return customLookup;
	}

	@SuppressWarnings("unchecked")
	public <T extends RoutineNode> Array<T> getNodesByClass (Class<T> type) {
		Array<T> found = new Array<>();
		for (int i = 0; i < nodes.size; i++) {
			RoutineNode node = nodes.get(i);
			if (type.isInstance(node)) found.add((T)node);
		}
		return found;
	}

	public void setListener (RoutineListener listener) {
		this.listener = listener;
	}

	public void addNodeEventListener (RoutineEventInterface eventInterface) {
		nodeEventListeners.add(eventInterface);
	}

	/**
	 * Hands an outside event to every node (a waiting node goes on).
	 */
	public void postEventToNodes (String eventName, Array<PropertyWrapper<?>> payload) {
		for (int i = 0; i < nodes.size; i++) {
			RoutineNode node = nodes.get(i);
			node.onEvent(eventName, payload);
		}
	}

	/**
	 * Sends the event of an "event" step: the payload is the target object, then the step's
	 * properties.
	 */
	public void sendEventFromNode (JsonValue step) {
		Array<PropertyWrapper<?>> payload = new Array<>();
		PropertyGameObjectWrapper target = new PropertyGameObjectWrapper();
		target.propertyName = "target";
		target.setValueUnsafe(findTarget(step.getString("target", null)));
		payload.add(target);
		JsonValue properties = step.get("properties");
		if (properties != null) {
			for (JsonValue property : properties) {
				payload.add(PropertyWrapper.fromJson(property));
			}
		}

		String eventName = step.getString("name");
		for (int i = 0; i < nodeEventListeners.size; i++) {
			RoutineEventInterface eventInterface = nodeEventListeners.get(i);
			eventInterface.onEventFromRoutines(eventName, payload);
		}
		if (talosIdentifier != null) {
			RoutineEventInterface defaultInterface = RuntimeContext.getInstance().getTalosContext(talosIdentifier).getRoutineDefaultEventInterface();
			if (defaultInterface != null) defaultInterface.onEventFromRoutines(eventName, payload);
		}
	}

	private Object findTarget (String path) {
		if (path == null || container == null) return signalPayload;
		Array<GameObject> found = container.findGameObjects(path);
		return found.isEmpty() ? signalPayload : found.first();
	}

	/**
	 * Advances the running nodes; when the last of them ends, the listener's onComplete runs.
	 */
	public void tick (float delta) {
		boolean running = false;
		for (int i = 0; i < nodes.size; i++) {
			RoutineNode node = nodes.get(i);
			if (node.isRunning()) {
				wasRunning = true;
				node.tick(delta);
				running |= node.isRunning();
			}
		}
		if (wasRunning && !running) {
			wasRunning = false;
			if (listener != null) listener.onComplete();
		}
	}

	/**
	 * Stops all nodes without calling the listener.
	 */
	public void stop () {
		for (int i = 0; i < nodes.size; i++) {
			RoutineNode node = nodes.get(i);
			node.stop();
		}
		wasRunning = false;
	}

	@Override
	public void reset () {
		stop();
		signalPayload = null;
		container = null;
		listener = null;
		nodeEventListeners.clear();
	}

	public interface RoutineListener {
		void onComplete ();
	}

	/**
	 * A listener that takes no action unless overridden.
	 */
	public static class RoutineListenerAdapter implements RoutineListener {
		@Override
		public void onComplete () {
		}
	}
}
