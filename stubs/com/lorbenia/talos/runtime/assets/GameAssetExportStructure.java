package com.lorbenia.talos.runtime.assets;

import com.badlogic.gdx.utils.Array;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): one entry of an export's
 * assetExport.json: {"identifier", "type", "uuid", "files": [paths relative to the export folder],
 * "dependencies": [uuids of the game assets it uses]}.
 */
public class GameAssetExportStructure {
	public String identifier;
	public GameAssetType type;
	public String uuid;
	public Array<String> files = new Array<>();
	public Array<String> dependencies = new Array<>();
}
