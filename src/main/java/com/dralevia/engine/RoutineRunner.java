/*
 * Runs routine assets for game objects, keeping one pool of RoutineInstance per asset name. run
 * takes an instance from that asset's pool, wires it to a pooled CustomListener, sends
 * "startSignal" to its executor node, and records it in the running list and the lookup maps. A
 * pool builds new instances by loading the routine asset from the container's context, falling
 * back to "default". tick advances every running instance. When a routine finishes, the listener
 * either restarts it (looping) or calls triggerComplete, which unregisters the instance, frees it
 * to its pool, and then runs the caller's completion runnable. setContainer must be called first,
 * because run returns null while there is no container.
 */
package com.dralevia.engine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.routine.RoutineEventInterface;
import com.lorbenia.talos.runtime.routine.RoutineInstance;
import com.lorbenia.talos.runtime.routine.nodes.RoutineExecutorNode;
import com.lorbenia.talos.runtime.routine.serialization.RuntimeRoutineData;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.SavableContainer;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

import org.zenretra.SignalChangeChecker;

public class RoutineRunner {
	private SavableContainer container;
	/**
	 * Created lazily in getPool, one per asset name, and never removed.
	 */
	private ObjectMap<String, Pool<RoutineInstance>> routinePool = new ObjectMap<>();
	/**
	 * Maps a game object to the instance last run on it. Running twice on the same object replaces
	 * the entry.
	 */
	private ObjectMap<GameObject, RoutineInstance> map = new ObjectMap<>();
	/**
	 * Remembers each instance's asset name so triggerComplete can return it to the matching pool.
	 */
	private ObjectMap<RoutineInstance, String> instanceToNameMap = new ObjectMap<>();
	/**
	 * The reverse of map, used by triggerComplete to find which game object entry to drop.
	 */
	private ObjectMap<RoutineInstance, GameObject> mapLookup = new ObjectMap<>();
	/**
	 * The instances that tick advances and sendEvent reaches.
	 */
	private Array<RoutineInstance> runningList = new Array<>();

	public void setContainer(SavableContainer container) {
		this.container = container;
	}

	/**
	 * Broadcasts the event to every running instance in list order.
	 */
	public void sendEvent (String eventName, Array<PropertyWrapper<?>> eventPayload) {
		for (RoutineInstance routineInstance: runningList) {
			routineInstance.postEventToNodes(eventName, eventPayload);
		}
	}
	private Pool<RoutineInstance> getPool (final String asset) {
		if (!routinePool.containsKey(asset)) {
			// newObject captures the asset name but reads the container only when an instance is
			// created. The container current at that moment decides the context and identifier.
			Pool<RoutineInstance> pool = new Pool<RoutineInstance>() {
				@Override
				protected RoutineInstance newObject() {
					SignalChangeChecker.check();
					Resources resources = API.get(Resources.class);

					RoutineInstance routineInstance = new RoutineInstance();
					routineInstance.setTalosIdentifier(container.getTalosIdentifier());

					RuntimeContext.TalosContext talosContext = RuntimeContext.getInstance().getTalosContext(container.getTalosIdentifier());

					// Attempt to get the routine from the context.
					GameAsset<RuntimeRoutineData> routineAsset = null;
					// Any exception from the context lookup is swallowed and leaves routineAsset
					// null, which sends it to the default lookup below.
					try {
						routineAsset = resources.getAssetOrLoadSync(asset, GameAssetType.ROUTINE, talosContext.getIdentifier(), false);
						if (routineAsset != null) routineAsset.isBroken();
					} catch (Exception ignored) {
					}

					// Use default if we couldn't find it in context, or if the asset is broken.
					if (routineAsset == null || routineAsset.isBroken()) {
						// Context search failed, using default
						routineAsset = (GameAsset<RuntimeRoutineData>) resources.getAssetOrLoadSync(asset, GameAssetType.ROUTINE, "default", false);
					}

					if (routineAsset != null) routineAsset.isBroken();


					// The routine config map comes from the same context as the identifier set on
					// the instance above.
					routineInstance.loadFrom(routineAsset.getResource(), RuntimeContext.getInstance().getTalosContext(container.getTalosIdentifier()).getConfigData().getRoutineConfigMap());

					return routineInstance;
				}
			};
			routinePool.put(asset, pool);
		}

		return routinePool.get(asset);
	}

	/**
	 * Completes only the instance recorded for this object, without calling stop on it, and does
	 * nothing if none is recorded.
	 */
	public void clearRoutines (GameObject go) {
		if (map.containsKey(go)) {
			triggerComplete(map.get(go));
		}
	}

	public void clearRunning () {
		// iterate a copy, triggerComplete removes from runningList
		for (RoutineInstance instance: new Array<>(runningList)) {
			// Stopped before being unregistered and returned to its pool.
			instance.stop();
			triggerComplete(instance);
		}
	}

	/**
	 * Removes the instance by identity, frees it to the pool for its asset, then drops both map
	 * entries through the reverse lookup.
	 */
	private void triggerComplete (RoutineInstance instance) {
		runningList.removeValue(instance, true);
		String asset = instanceToNameMap.get(instance);
		instanceToNameMap.remove(instance);
		routinePool.get(asset).free(instance);
		map.remove(mapLookup.get(instance));
		mapLookup.remove(instance);
	}

	private RoutineInstance obtainRoutineInstance (String asset) {
		return getPool(asset).obtain();
	}

	public RoutineInstance run(String asset) {
		return run(asset, container.root, false, null, null);
	}

	public RoutineInstance run(String asset, Runnable onComplete) {
		return run(asset, container.root, false, onComplete, null);
	}

	public RoutineInstance run(String asset, Runnable onComplete, RoutineEventInterface interfce) {
		return run(asset, container.root, false, onComplete, interfce);
	}

	public RoutineInstance run(String asset, GameObject go) {
		return run(asset, go, false, null, null);
	}

	public RoutineInstance run(String asset, GameObject go, boolean looped) {
		return run(asset, go, looped, null, null);
	}

	/**
	 * Returns null when there is no container, or when any step from the executor lookup to
	 * registration throws. The exception is printed and nothing is registered.
	 */
	public RoutineInstance run (String asset, GameObject go, boolean looped, Runnable onComplete, RoutineEventInterface interfce) {
		if (container == null) {
			return null;
		}
		RoutineInstance instance = obtainRoutineInstance(asset);
		instance.setSignalPayload(go);
		instance.setContainer(container);

		try {
			// Prefers a node registered under the asset name in the custom lookup. Otherwise it
			// falls back to the first RoutineExecutorNode the instance holds.
			RoutineExecutorNode routineExecutorNode = (RoutineExecutorNode)instance.getCustomLookup().get(asset);
			if (routineExecutorNode == null) {
				routineExecutorNode = instance.getNodesByClass(RoutineExecutorNode.class).first();
			}

			// The listener comes from the shared Pools pool, and reset clears its references when
			// it is freed back there.
			CustomListener listener = Pools.obtain(CustomListener.class);
			listener.configure(instance, this, routineExecutorNode);
			listener.setLooping(looped);
			if (onComplete != null) {
				listener.setPostRunnable(onComplete);
			}
			instance.setListener(listener);

			if (interfce != null) {
				instance.addNodeEventListener(interfce);
			}

			// The routine starts before registration, so the tracking maps are filled only if the
			// signal is sent without throwing.
			routineExecutorNode.receiveSignal("startSignal");

			runningList.add(instance);
			map.put(go, instance);
			mapLookup.put(instance, go);
			instanceToNameMap.put(instance, asset);

			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void tick (float delta) {
		for (RoutineInstance instance: runningList) {
			instance.tick(delta);
		}
	}

	/**
	 * Receives the completion of a single run and links it back to the runner that started it.
	 */
	public static class CustomListener extends RoutineInstance.RoutineListenerAdapter implements Pool.Poolable {

		public RoutineInstance instanceToTrack;
		private RoutineRunner runnerRef;
		private boolean looping;
		private RoutineExecutorNode executorNode;
		private Runnable postRunnable;

		@Override
		public void onComplete() {
			// A looping routine restarts on the same executor node and stays registered, so its
			// completion runnable never runs.
			if (looping) {
				executorNode.receiveSignal("startSignal");
			} else {
				// Unregistration comes before the completion runnable, so the runnable can start
				// the same asset again on a freshly obtained instance.
				runnerRef.triggerComplete(instanceToTrack);
				if (postRunnable != null) {
					postRunnable.run();
				}
			}
		}

		public void configure (RoutineInstance instanceToTrack, RoutineRunner runnerRef, RoutineExecutorNode executorNode) {
			this.runnerRef = runnerRef;
			this.instanceToTrack = instanceToTrack;
			this.executorNode = executorNode;
		}

		@Override
		public void reset() {
			instanceToTrack = null;
			runnerRef = null;
			looping = false;
			executorNode = null;
			postRunnable = null;
		}

		public void setLooping(boolean looping) {
			this.looping = looping;
		}

		public void setPostRunnable (Runnable run) {
			this.postRunnable = run;
		}
	}
}
