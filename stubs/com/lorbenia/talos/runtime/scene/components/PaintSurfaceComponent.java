package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a painted image (a SPRITE asset)
 * laid over an area of the given size ("asset", "size" {x, y} in JSON). The game reads its pixels.
 */
public class PaintSurfaceComponent extends AComponent {
	public Vector2 size = new Vector2(1, 1);
	private GameAsset<TextureAtlas.AtlasSprite> gameAsset;

	public GameAsset<TextureAtlas.AtlasSprite> getGameResource () {
		return gameAsset;
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		TransformComponent.readVector(jsonValue.get("size"), size);
		gameAsset = findAsset(jsonValue.getString("asset"), GameAssetType.SPRITE);
	}
}
