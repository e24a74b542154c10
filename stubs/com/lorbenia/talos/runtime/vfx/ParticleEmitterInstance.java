package com.lorbenia.talos.runtime.vfx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a running emitter. After its
 * delay it emits for its duration (over and over while continuous and not allowed to complete);
 * particles live in world space from where the effect stood when they were born.
 */
public class ParticleEmitterInstance implements IEmitter {
	private final ParticleEmitterDescriptor descriptor;
	private final ParticleModule particleModule = new ParticleModule();
	private final Array<Particle> particles = new Array<>();
	private final Pool<Particle> particlePool = new Pool<Particle>() {
		@Override
		protected Particle newObject () {
			return new Particle();
		}
	};
	private float delayRemaining;
	private float time;
	private float emitAccumulator;
	private boolean completionAllowed;

	public ParticleEmitterInstance (ParticleEmitterDescriptor descriptor) {
		this.descriptor = descriptor;
		delayRemaining = descriptor.delay;
	}

	@Override
	public ParticleEmitterDescriptor getEmitterGraph () {
		return descriptor;
	}

	public float getDelayRemaining () {
		return delayRemaining;
	}

	public ParticleModule getParticleModule () {
		return particleModule;
	}

	public Array<Particle> getParticles () {
		return particles;
	}

	@Override
	public void update (float delta, ParticleEffectInstance effect) {
		for (int i = particles.size - 1; i >= 0; i--) {
			Particle particle = particles.get(i);
			particle.age += delta;
			if (particle.age >= particle.life) {
				particlePool.free(particles.removeIndex(i));
				continue;
			}
			particle.x += particle.velocityX * delta;
			particle.y += particle.velocityY * delta;
			float alpha = particle.age / particle.life;
			descriptor.colorAt(alpha, particle.color);
			particle.size = MathUtils.lerp(descriptor.size, descriptor.endSize, alpha) * particle.scale;
		}

		if (delayRemaining > 0) {
			delayRemaining -= delta;
			if (delayRemaining > 0) return;
			delta = -delayRemaining;
			delayRemaining = 0;
		}

		if (isEmitting()) {
			time += delta;
			emitAccumulator += delta * descriptor.rate;
			while (emitAccumulator >= 1) {
				emitAccumulator -= 1;
				spawn(effect);
			}
			if (time >= descriptor.duration && descriptor.continuous && !completionAllowed) {
				time -= descriptor.duration;
			}
		}
		descriptor.positionAt(Math.min(time, descriptor.duration), particleModule.getPositionOverride());
	}

	private boolean isEmitting () {
		return time < descriptor.duration;
	}

	private void spawn (ParticleEffectInstance effect) {
		Particle particle = particlePool.obtain();
		float direction = descriptor.angle + effect.getWorldRotation() + MathUtils.random(-descriptor.spread / 2f, descriptor.spread / 2f);
		float scale = effect.getWorldScale().x;
		particle.x = effect.getPosition().x;
		particle.y = effect.getPosition().y;
		particle.velocityX = MathUtils.cosDeg(direction) * descriptor.speed * scale;
		particle.velocityY = MathUtils.sinDeg(direction) * descriptor.speed * scale;
		particle.rotation = direction;
		particle.life = descriptor.life;
		particle.age = 0;
		particle.scale = scale;
		particle.size = descriptor.size * scale;
		descriptor.colorAt(0, particle.color);
		particles.add(particle);
	}

	/**
	 * Done once it emits no more and its last particle has died.
	 */
	@Override
	public boolean isComplete () {
		boolean emitsMore = delayRemaining > 0 || isEmitting() || (descriptor.continuous && !completionAllowed);
		return !emitsMore && particles.isEmpty();
	}

	@Override
	public boolean isContinuous () {
		return descriptor.continuous;
	}

	@Override
	public void allowCompletion () {
		completionAllowed = true;
	}

	/**
	 * Starts emitting anew from the delay; live particles go on.
	 */
	@Override
	public void restart () {
		delayRemaining = descriptor.delay;
		time = 0;
		emitAccumulator = 0;
		completionAllowed = false;
	}

	/**
	 * Kills all particles and starts over.
	 */
	@Override
	public void reset () {
		particlePool.freeAll(particles);
		particles.clear();
		restart();
	}

	public static class Particle {
		public float x, y, velocityX, velocityY, rotation, size, scale, life, age;
		public final Color color = new Color();
	}
}
