package com.lorbenia.talos.runtime;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.lorbenia.talos.runtime.assets.GdxAssetRepo;
import com.lorbenia.talos.runtime.routine.RoutineEventInterface;
import com.lorbenia.talos.runtime.routine.nodes.RoutineExecutorNode;
import com.lorbenia.talos.runtime.routine.nodes.RoutineNode;
import com.lorbenia.talos.runtime.scene.SceneData;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the process-wide registry of
 * loaded projects ("talos contexts"), each with its asset repository, routine node types and the
 * listener that gets every routine event of that project.
 */
public class RuntimeContext {
	private static RuntimeContext instance;

	public SceneData sceneData = new SceneData();
	private final ObjectMap<String, TalosContext> contexts = new ObjectMap<>();

	public static RuntimeContext getInstance () {
		if (instance == null) instance = new RuntimeContext();
		return instance;
	}

	public SceneData getSceneData () {
		return sceneData;
	}

	public void setSceneData (SceneData sceneData) {
		this.sceneData = sceneData;
	}

	public void registerContext (String identifier, TalosContext context) {
		contexts.put(identifier, context);
	}

	public TalosContext getTalosContext (String identifier) {
		TalosContext context = contexts.get(identifier);
		if (context == null) throw new GdxRuntimeException("No talos context registered for " + identifier);
		return context;
	}

	/**
	 * Forgets every registered project and the scene settings, as when all assets are disposed.
	 */
	public void disposeContext () {
		contexts.clear();
		sceneData = new SceneData();
	}

	public static class TalosContext {
		private final String identifier;
		private final ConfigData configData = new ConfigData();
		private GdxAssetRepo baseAssetRepository;
		private RoutineEventInterface routineDefaultEventInterface;

		public TalosContext (String identifier) {
			this.identifier = identifier;
		}

		public String getIdentifier () {
			return identifier;
		}

		public GdxAssetRepo getBaseAssetRepository () {
			return baseAssetRepository;
		}

		public void setBaseAssetRepository (GdxAssetRepo baseAssetRepository) {
			this.baseAssetRepository = baseAssetRepository;
		}

		public ConfigData getConfigData () {
			return configData;
		}

		/**
		 * Gets every event that a routine of this project sends, besides the listeners of the
		 * routine instance itself.
		 */
		public RoutineEventInterface getRoutineDefaultEventInterface () {
			return routineDefaultEventInterface;
		}

		public void setRoutineDefaultEventInterface (RoutineEventInterface routineDefaultEventInterface) {
			this.routineDefaultEventInterface = routineDefaultEventInterface;
		}
	}

	/**
	 * The routine node types a project's routines may name, by type name.
	 */
	public static class ConfigData {
		private final ObjectMap<String, Class<? extends RoutineNode>> routineConfigMap = new ObjectMap<>();

		public ConfigData () {
			routineConfigMap.put("RoutineExecutorNode", RoutineExecutorNode.class);
		}

		public ObjectMap<String, Class<? extends RoutineNode>> getRoutineConfigMap () {
			return routineConfigMap;
		}
	}
}
