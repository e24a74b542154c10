package com.lorbenia.talos.runtime.vfx.serialization;

import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.assets.GdxAssetRepo;
import com.lorbenia.talos.runtime.utils.Supplier;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): an exported particle effect, the
 * resource of a VFX asset. Its JSON is {"emitters": [...]} (see ParticleEmitterDescriptor); the
 * descriptor is built once, on first request.
 */
public class ExportData extends BaseVFXProjectData {
	private final JsonValue jsonValue;
	private final GdxAssetRepo repo;
	private ParticleEffectDescriptor descriptor;

	public ExportData (JsonValue jsonValue, GdxAssetRepo repo) {
		this.jsonValue = jsonValue;
		this.repo = repo;
	}

	@Override
	public Supplier<ParticleEffectDescriptor> getDescriptorSupplier () {
		return new Supplier<ParticleEffectDescriptor>() {
			@Override
			public ParticleEffectDescriptor get () {
				if (descriptor == null) descriptor = new ParticleEffectDescriptor(jsonValue, repo);
				return descriptor;
			}
		};
	}
}
