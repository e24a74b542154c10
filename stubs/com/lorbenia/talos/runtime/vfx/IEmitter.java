package com.lorbenia.talos.runtime.vfx;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a running emitter of an effect
 * instance.
 */
public interface IEmitter {
	ParticleEmitterDescriptor getEmitterGraph ();

	void update (float delta, ParticleEffectInstance effect);

	boolean isComplete ();

	boolean isContinuous ();

	void allowCompletion ();

	void restart ();

	void reset ();
}
