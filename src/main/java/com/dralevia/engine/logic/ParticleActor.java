/*
 * Pools scene2d actors that each play one particle effect, keeping one pool per effect name and
 * sharing one static renderer. obtain creates the map and a pool for a name on demand; new actors
 * load the effect descriptor synchronously through Resources. Removing an actor from its parent
 * returns it to its pool, where reset restarts the effect for reuse. configure must run before any
 * draw, because draw renders through the static vfxRenderer; dispose drops the renderer and
 * empties the pools.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.render.SpriteBatchParticleRenderer;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

public class ParticleActor extends Actor implements Pool.Poolable {

	/**
	 * Keyed by effect name; created on the first obtain call.
	 */
	private static ObjectMap<String, Pool<ParticleActor>> poolMap;
	private static SpriteBatchParticleRenderer vfxRenderer;
	/**
	 * Shared by every instance to pass scale values without allocating.
	 */
	private static Vector2 tmp = new Vector2();

	ParticleEffectDescriptor descriptor;
	ParticleEffectInstance particleEffectInstance;

	private boolean resetBlendMode;

	private String effectName;

	public String getEffectName () {
		return effectName;
	}

	public ParticleEffectInstance getParticleEffectInstance () {
		return particleEffectInstance;
	}

	public void setResetBlendMode (boolean resetBlendMode) {
		this.resetBlendMode = resetBlendMode;
	}

	public static SpriteBatchParticleRenderer getVfxRenderer () {
		return vfxRenderer;
	}

	protected ParticleActor () {
	}

	/**
	 * The pool's newObject captures effectName, so each new actor is loaded for that name; reused
	 * actors come back already reset.
	 */
	public static ParticleActor obtain(String effectName) {
		if(poolMap == null) {
			initStatics();
		}

		if(!poolMap.containsKey(effectName)) {
			Pool<ParticleActor> pool = new Pool<ParticleActor>() {
				@Override
				protected ParticleActor newObject () {
					ParticleActor particleActor = new ParticleActor();
					particleActor.setFrom(effectName);
					return particleActor;
				}
			};

			poolMap.put(effectName, pool);
		}

		Pool<ParticleActor> particleActorPool = poolMap.get(effectName);
		return particleActorPool.obtain();
	}

	/**
	 * The pool is chosen by the actor's own effect name, so the actor goes back to the pool it
	 * came from.
	 */
	public static void free(ParticleActor particleActor) {
		Pool<ParticleActor> particleActorPool = poolMap.get(particleActor.getEffectName());
		particleActorPool.free(particleActor);
	}

	private static void initStatics() {
		poolMap = new ObjectMap<>();
	}

	/**
	 * Replaces any earlier renderer; the PMA flag is set to true.
	 */
	public static void configure(Camera camera, PolygonBatch polygonBatch) {
		vfxRenderer = new SpriteBatchParticleRenderer(camera, polygonBatch);
		vfxRenderer.setPMA(true);
	}

	/**
	 * The map stays non-null, so a later obtain builds fresh pools in it.
	 */
	public static void dispose() {
		vfxRenderer = null;
		if(poolMap != null) {
			poolMap.clear();
		}
	}

	/**
	 * The loaded resource is cast to ExportData; each actor creates its own effect instance from
	 * the descriptor.
	 */
	protected void setFrom(String effectName) {
		this.effectName = effectName;
		final var descriptorSupplier = ((ExportData) (API.get(Resources.class))
				.getAssetOrLoadSync(effectName, GameAssetType.VFX).getResource()).getDescriptorSupplier();

		descriptor = descriptorSupplier.get();
		particleEffectInstance = descriptor.createEffectInstance();
	}

	/**
	 * Returns this so calls can be chained, as resume and pause also do.
	 */
	public ParticleActor allowCompletion () {
		particleEffectInstance.allowCompletion();
		return this;
	}

	public ParticleActor resume () {
		particleEffectInstance.resume();
		return this;
	}

	public ParticleActor pause () {
		particleEffectInstance.pause();
		return this;
	}

	@Override
	public void act (float delta) {
		super.act(delta);
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		particleEffectInstance.setPosition(getX(), getY(), 0);

		// Advances by the frame delta from Gdx.graphics, not the act delta, so the effect only
		// moves on while it is being drawn.
		particleEffectInstance.update(Gdx.graphics.getDeltaTime());
		// A finished non-continuous effect removes itself, and remove then frees it to its pool.
		if (!particleEffectInstance.isContinuous() && particleEffectInstance.isComplete()) {
			remove();
			return;
		}

		vfxRenderer.render(particleEffectInstance);
		// Puts back standard alpha blending after the effect renders, when requested.
		if (resetBlendMode) batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Called when the pool frees the actor, so the next obtain gets a restarted effect with blend
	 * reset off.
	 */
	@Override
	public void reset () {
		particleEffectInstance.reset();
		particleEffectInstance.restart();
		resetBlendMode = false;
	}

	/**
	 * Sends the resulting scale, not the factor, to the effect.
	 */
	@Override
	public void scaleBy (float scale) {
		super.scaleBy(scale);
		tmp.set(getScaleX(), getScaleY());
		particleEffectInstance.setWorldScale(tmp);
	}

	@Override
	public void setScale (float scaleXY) {
		setScale(scaleXY, scaleXY);
	}

	@Override
	public void setScale (float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		tmp.set(scaleX, scaleY);
		particleEffectInstance.setWorldScale(tmp);
	}

	@Override
	public boolean remove () {
		boolean removed = super.remove();
		if (removed) free(this);
		return removed;
	}

	public void setScopeValue (int index, float value) {
		particleEffectInstance.getScope().setDynamicValue(index, value);
	}
}
