package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.BaseVFXProjectData;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a particle effect placed on an
 * object ("asset" names a VFX asset in JSON). The renderer makes the effect instance on first draw;
 * callers may put their own in.
 */
public class ParticleComponent<T extends BaseVFXProjectData> extends RendererComponent {
	public GameAsset<T> gameAsset;
	private ParticleEffectInstance effectRef;

	public ParticleEffectInstance getEffectRef () {
		return effectRef;
	}

	public void setEffectRef (ParticleEffectInstance effectRef) {
		this.effectRef = effectRef;
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		super.read(json, jsonValue);
		gameAsset = findAsset(jsonValue.getString("asset"), GameAssetType.VFX);
	}
}
