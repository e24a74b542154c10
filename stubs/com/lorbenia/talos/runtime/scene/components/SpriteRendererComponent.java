package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a SPRITE asset drawn centred on
 * the object at the given size ("asset", "size" {x, y}, "fixAspectRatio" in JSON).
 */
public class SpriteRendererComponent extends RendererComponent {
	public Vector2 size = new Vector2(1, 1);
	private boolean fixAspectRatio;
	private GameAsset<TextureAtlas.AtlasSprite> gameAsset;

	public GameAsset<TextureAtlas.AtlasSprite> getGameResource () {
		return gameAsset;
	}

	public void setGameAsset (GameAsset<TextureAtlas.AtlasSprite> gameAsset) {
		this.gameAsset = gameAsset;
		applyAspectRatio();
	}

	/**
	 * When on, the height follows the width in the sprite's own proportions.
	 */
	public void shouldFixAspectRatio (boolean fixAspectRatio) {
		this.fixAspectRatio = fixAspectRatio;
		applyAspectRatio();
	}

	private void applyAspectRatio () {
		if (!fixAspectRatio || gameAsset == null || gameAsset.isBroken()) return;
		TextureAtlas.AtlasSprite sprite = gameAsset.getResource();
		if (sprite.getRegionWidth() > 0) size.y = size.x * sprite.getRegionHeight() / (float)sprite.getRegionWidth();
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		super.read(json, jsonValue);
		TransformComponent.readVector(jsonValue.get("size"), size);
		fixAspectRatio = jsonValue.getBoolean("fixAspectRatio", false);
		setGameAsset(findAsset(jsonValue.getString("asset"), GameAssetType.SPRITE));
	}
}
