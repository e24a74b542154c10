package com.lorbenia.talos.runtime.vfx.render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.lorbenia.talos.runtime.vfx.IEmitter;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.ParticleEmitterInstance;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): draws an effect instance's
 * particles in the camera's view as sprites through the given batch, which the caller has begun. With premultiplied alpha
 * the tint is premultiplied and the batch blends with (ONE, ONE_MINUS_SRC_ALPHA); the blend function
 * is left so.
 */
public class SpriteBatchParticleRenderer {
	private Camera camera;
	private PolygonBatch batch;
	private boolean pma;
	private final Color tint = new Color();

	public SpriteBatchParticleRenderer () {
	}

	public SpriteBatchParticleRenderer (Camera camera, PolygonBatch batch) {
		this.camera = camera;
		this.batch = batch;
	}

	public void setCamera (Camera camera) {
		this.camera = camera;
	}

	public void setBatch (PolygonBatch batch) {
		this.batch = batch;
	}

	public void setPMA (boolean pma) {
		this.pma = pma;
	}

	public void render (ParticleEffectInstance effect) {
		float previousColor = batch.getPackedColor();
		if (pma) {
			batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		for (int i = 0; i < effect.getEmitters().size; i++) {
			IEmitter emitter = effect.getEmitters().get(i);
			TextureRegion region = emitter.getEmitterGraph().getRegion();
			if (region == null || !(emitter instanceof ParticleEmitterInstance)) continue;
			Array<ParticleEmitterInstance.Particle> particles = ((ParticleEmitterInstance)emitter).getParticles();
			for (int j = 0; j < particles.size; j++) {
				ParticleEmitterInstance.Particle particle = particles.get(j);
				tint.set(particle.color);
				if (pma) tint.premultiplyAlpha();
				batch.setColor(tint);
				float half = particle.size / 2f;
				if (camera != null && !camera.frustum.sphereInFrustum(particle.x, particle.y, 0, particle.size)) continue;
				batch.draw(region, particle.x - half, particle.y - half, half, half, particle.size, particle.size, 1f, 1f, particle.rotation);
			}
		}
		batch.setPackedColor(previousColor);
	}
}
