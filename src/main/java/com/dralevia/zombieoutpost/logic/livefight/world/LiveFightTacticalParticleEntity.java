/*
 * Exposes camera shake and zoom values that are driven by named emitters inside a particle effect.
 * When an effect is set, the emitters named "Shake" and "Scale" are looked up and cached. The two
 * camera getters then read each cached emitter's particle-module position override, returning zero
 * while that emitter is absent or still in its delay. reset drops the cached emitters so a pooled
 * instance never reads the previous effect's emitters.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.lorbenia.talos.runtime.vfx.IEmitter;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.ParticleEmitterInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFightTacticalParticleEntity extends LiveFightParticleEntity {

	private static final Logger log = LoggerFactory.getLogger(LiveFightTacticalParticleEntity.class);

	private static final String SHAKE_EMITTER_NAME = "Shake";
	private static final String SCALE_EMITTER_NAME = "Scale";

	private ParticleEmitterInstance shakeEmitter;
	private ParticleEmitterInstance zoomEmitter;
	/**
	 * One vector is reused for every shake result, so a caller that keeps the value past the next
	 * call must copy it.
	 */
	private final Vector2 shakeTemp = new Vector2();

	@Override
	public void reset () {
		super.reset();
		shakeEmitter = null;
		zoomEmitter = null;
	}

	@Override
	public void setEffect (String effectPath, ParticleEffectInstance effectInstance, float scale) {
		super.setEffect(effectPath, effectInstance, scale);
		// findEmitterByName reads the inherited effectInstance field, so these lookups come after
		// super.setEffect.
		shakeEmitter = findEmitterByName(SHAKE_EMITTER_NAME);
		zoomEmitter = findEmitterByName(SCALE_EMITTER_NAME);
	}

	public Vector2 getCameraShakeVector () {
		if (shakeEmitter == null) {
			return shakeTemp.setZero();
		}
		// A delayed emitter yields no shake, so the camera stays still until the emitter starts.
		if (shakeEmitter.getDelayRemaining() > 0) {
			return shakeTemp.setZero();
		}
		Vector3 positionOverride = shakeEmitter.getParticleModule().getPositionOverride();
		// The override is scaled by 100; for example, an override of (0.05, -0.02) gives a shake
		// of (5, -2).
		return shakeTemp.set(positionOverride.x * 100, positionOverride.y * 100);
	}

	public float getCameraZoom () {
		if (zoomEmitter == null) return 0f;
		if (zoomEmitter.getDelayRemaining() > 0) {
			return 0f;
		}
		Vector3 positionOverride = zoomEmitter.getParticleModule().getPositionOverride();
		// Only the x of the override is used as the zoom value.
		return positionOverride.x;
	}

	/**
	 * Scans the emitters in order and returns the first one whose graph name matches exactly; it
	 * returns null when no effect is set or when nothing matches.
	 */
	public ParticleEmitterInstance findEmitterByName (String name) {
		if (effectInstance == null) {
			return null;
		}
		for (IEmitter emitter : effectInstance.getEmitters()) {
			if (name.equals(emitter.getEmitterGraph().getName())) {
				return (ParticleEmitterInstance)emitter;
			}
		}
		return null;
	}
}
