package com.lorbenia.talos.runtime.vfx;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.assets.GdxAssetRepo;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the shared description of a
 * particle effect, its emitters; each instance made from it plays on its own.
 */
public class ParticleEffectDescriptor {
	private final Array<ParticleEmitterDescriptor> emitters = new Array<>();

	public ParticleEffectDescriptor (JsonValue jsonValue, GdxAssetRepo repo) {
		JsonValue emitterValues = jsonValue.get("emitters");
		if (emitterValues == null) return;
		for (JsonValue emitterValue : emitterValues) {
			emitters.add(new ParticleEmitterDescriptor(emitterValue, repo));
		}
	}

	public Array<ParticleEmitterDescriptor> getEmitters () {
		return emitters;
	}

	public ParticleEffectInstance createEffectInstance () {
		return new ParticleEffectInstance(this);
	}
}
