package com.lorbenia.talos.runtime.assets;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the kinds of exported game asset
 * and what each one loads as: SPRITE a TextureAtlas.AtlasSprite (from a .png), ATLAS a TextureAtlas,
 * SKELETON a Spine SkeletonData (.skel or .json beside its .atlas), PREFAB a Prefab, SCENE a Scene,
 * VFX an ExportData, ROUTINE a RuntimeRoutineData (the last four from JSON files).
 */
public enum GameAssetType {
	SPRITE,
	ATLAS,
	SKELETON,
	PREFAB,
	SCENE,
	VFX,
	ROUTINE
}
