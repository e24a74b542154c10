package com.lorbenia.talos.runtime.vfx.serialization;

import com.lorbenia.talos.runtime.utils.Supplier;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the data of a particle effect
 * project, which hands out the effect's descriptor.
 */
public abstract class BaseVFXProjectData {
	public abstract Supplier<ParticleEffectDescriptor> getDescriptorSupplier ();
}
