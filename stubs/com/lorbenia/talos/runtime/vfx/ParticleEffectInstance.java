package com.lorbenia.talos.runtime.vfx;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): one playing copy of a particle
 * effect, placed and scaled in the world, advanced by update until all emitters complete.
 */
public class ParticleEffectInstance {
	private final ParticleEffectDescriptor descriptor;
	private final Array<IEmitter> emitters = new Array<>();
	private final ScopePayload scope = new ScopePayload();
	private final Vector3 position = new Vector3();
	private final Vector2 worldScale = new Vector2(1, 1);
	private float worldRotation;
	private boolean paused;

	public ParticleEffectInstance (ParticleEffectDescriptor descriptor) {
		this.descriptor = descriptor;
		for (int i = 0; i < descriptor.getEmitters().size; i++) {
			ParticleEmitterDescriptor emitter = descriptor.getEmitters().get(i);
			emitters.add(new ParticleEmitterInstance(emitter));
		}
	}

	public ParticleEffectDescriptor getDescriptor () {
		return descriptor;
	}

	public Array<IEmitter> getEmitters () {
		return emitters;
	}

	public ScopePayload getScope () {
		return scope;
	}

	public void setPosition (float x, float y, float z) {
		position.set(x, y, z);
	}

	public Vector3 getPosition () {
		return position;
	}

	public void setWorldScale (Vector2 scale) {
		worldScale.set(scale);
	}

	public Vector2 getWorldScale () {
		return worldScale;
	}

	public void setWorldRotation (float rotation) {
		this.worldRotation = rotation;
	}

	public float getWorldRotation () {
		return worldRotation;
	}

	/**
	 * Does nothing while paused.
	 */
	public void update (float delta) {
		if (paused) return;
		for (int i = 0; i < emitters.size; i++) {
			IEmitter emitter = emitters.get(i);
			emitter.update(delta, this);
		}
	}

	public boolean isComplete () {
		for (int i = 0; i < emitters.size; i++) {
			IEmitter emitter = emitters.get(i);
			if (!emitter.isComplete()) return false;
		}
		return true;
	}

	public boolean isContinuous () {
		for (int i = 0; i < emitters.size; i++) {
			IEmitter emitter = emitters.get(i);
			if (emitter.isContinuous()) return true;
		}
		return false;
	}

	/**
	 * Lets continuous emitters finish their current run and stop.
	 */
	public void allowCompletion () {
		for (int i = 0; i < emitters.size; i++) {
			IEmitter emitter = emitters.get(i);
			emitter.allowCompletion();
		}
	}

	public void pause () {
		paused = true;
	}

	public void resume () {
		paused = false;
	}

	public void restart () {
		paused = false;
		for (int i = 0; i < emitters.size; i++) {
			IEmitter emitter = emitters.get(i);
			emitter.restart();
		}
	}

	public void reset () {
		paused = false;
		for (int i = 0; i < emitters.size; i++) {
			IEmitter emitter = emitters.get(i);
			emitter.reset();
		}
	}
}
