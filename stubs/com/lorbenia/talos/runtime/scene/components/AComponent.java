package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.assets.GdxAssetRepo;
import com.lorbenia.talos.runtime.scene.GameObject;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a part of a GameObject, read
 * from the object's JSON ("components": [{"type": "<simple class name>", ...fields}]).
 */
public abstract class AComponent implements Json.Serializable {
	protected GameObject gameObject;

	public GameObject getGameObject () {
		return gameObject;
	}

	public void setGameObject (GameObject gameObject) {
		this.gameObject = gameObject;
	}

	@Override
	public void write (Json json) {
		json.writeValue("type", getClass().getSimpleName());
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
	}

	/**
	 * Looks an asset up in the repository of the owning object's project. A name the repository
	 * does not hold gives a broken asset, which the renderers draw as a placeholder.
	 */
	protected <T> GameAsset<T> findAsset (String identifier, GameAssetType type) {
		GameAsset<T> asset = null;
		String talosIdentifier = gameObject == null ? null : gameObject.getTalosIdentifier();
		if (talosIdentifier != null) {
			GdxAssetRepo repo = RuntimeContext.getInstance().getTalosContext(talosIdentifier).getBaseAssetRepository();
			if (repo != null) asset = repo.getAssetForIdentifier(identifier, type);
		}
		if (asset == null) {
			asset = new GameAsset<>(identifier, type);
			asset.setBroken(new Exception("Asset " + identifier + " of type " + type + " is not loaded"));
		}
		return asset;
	}
}
