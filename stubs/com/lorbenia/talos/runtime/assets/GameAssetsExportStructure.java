package com.lorbenia.talos.runtime.assets;

import com.badlogic.gdx.utils.Array;
import com.lorbenia.talos.runtime.scene.SceneData;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): an export's assetExport.json,
 * read with libGDX's Json: {"talosIdentifier", "gameAssets": [...], "sceneData": {"sceneLayers":
 * [{"name"}...]}}.
 */
public class GameAssetsExportStructure {
	public String talosIdentifier;
	public Array<GameAssetExportStructure> gameAssets = new Array<>();
	public SceneData sceneData = new SceneData();

	public void buildLayerIndices () {
		sceneData.buildLayerIndices();
	}

	/**
	 * null when the export holds no such asset.
	 */
	public GameAssetExportStructure findAsset (String identifier, GameAssetType type) {
		for (int i = 0; i < gameAssets.size; i++) {
			GameAssetExportStructure asset = gameAssets.get(i);
			if (asset.type == type && asset.identifier.equals(identifier)) return asset;
		}
		return null;
	}

	public GameAssetExportStructure findAssetByUUID (String uuid) {
		for (int i = 0; i < gameAssets.size; i++) {
			GameAssetExportStructure asset = gameAssets.get(i);
			if (asset.uuid.equals(uuid)) return asset;
		}
		return null;
	}
}
