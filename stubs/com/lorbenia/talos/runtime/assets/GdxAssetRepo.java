package com.lorbenia.talos.runtime.assets;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the game assets of one project
 * that are loaded, by type and name. The GameAssetLoader puts them in.
 */
public class GdxAssetRepo {
	private final ObjectMap<GameAssetType, ObjectMap<String, GameAsset<?>>> assets = new ObjectMap<>();

	public void registerAsset (GameAsset<?> asset) {
		ObjectMap<String, GameAsset<?>> ofType = assets.get(asset.type);
		if (ofType == null) {
			ofType = new ObjectMap<>();
			assets.put(asset.type, ofType);
		}
		ofType.put(asset.nameIdentifier, asset);
	}

	public boolean isAssetLoadedForIdentifier (String identifier, GameAssetType type) {
		ObjectMap<String, GameAsset<?>> ofType = assets.get(type);
		return ofType != null && ofType.containsKey(identifier);
	}

	/**
	 * null when no such asset is loaded.
	 */
	@SuppressWarnings("unchecked")
	public <T> GameAsset<T> getAssetForIdentifier (String identifier, GameAssetType type) {
		ObjectMap<String, GameAsset<?>> ofType = assets.get(type);
		return ofType == null ? null : (GameAsset<T>)ofType.get(identifier);
	}

	public void unloadAsset (GameAsset<?> asset) {
		ObjectMap<String, GameAsset<?>> ofType = assets.get(asset.type);
		if (ofType != null && ofType.get(asset.nameIdentifier) == asset) ofType.remove(asset.nameIdentifier);
	}
}
