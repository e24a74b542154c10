package com.lorbenia.talos.runtime.vfx;

import com.badlogic.gdx.math.Vector3;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the per-frame outputs of an
 * emitter that the game reads, here its position override.
 */
public class ParticleModule {
	private final Vector3 positionOverride = new Vector3();

	public Vector3 getPositionOverride () {
		return positionOverride;
	}
}
