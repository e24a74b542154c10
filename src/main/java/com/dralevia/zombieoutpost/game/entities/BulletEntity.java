/*
 * Pooled physics entity that carries a bullet's accuracy and damage and draws a particle trail.
 * The constructor loads the "bullet" effect once per pooled instance. create restarts that effect
 * on each reuse. The setPosition overrides and draw keep the effect at the physics position.
 * update removes the bullet once it is marked dead.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

public class BulletEntity extends PhysicsEntity {

	static {
		Pooling.ENTITY_POOL.addPool(BulletEntity::new, BulletEntity.class);
	}

	private float accuracy;
	private float damage;

	/**
	 * Zombies recorded as hit by this bullet; reset empties it so a reused bullet starts with
	 * none.
	 */
	private ObjectSet<Zombie> zombiesHit = new ObjectSet<>();

	private ParticleEffectInstance particleEffectInstance;

	BulletEntity() {
		setLife(0.5f);

		Resources resources = API.get(Resources.class);
		GameAsset<ExportData> bulletAsset = resources.getAssetOrLoadSync("bullet", GameAssetType.VFX);
		ExportData data = bulletAsset.getResource();
		ParticleEffectDescriptor particleEffectDescriptorData = data.getDescriptorSupplier().get();

		// One effect instance per pooled bullet, reused across lives instead of being rebuilt.
		particleEffectInstance = particleEffectDescriptorData.createEffectInstance();
		particleEffectInstance.restart();
	}

	public ObjectSet<Zombie> getZombiesHit () {
		return zombiesHit;
	}

	public float getAccuracy () {
		return accuracy;
	}

	public void setAccuracy (float accuracy) {
		this.accuracy = accuracy;
	}

	public float getDamage () {
		return damage;
	}

	public void setDamage (float damage) {
		this.damage = damage;
	}

	@Override
	public void create () {
		super.create();

		particleEffectInstance.reset();
		particleEffectInstance.restart();
		markedDead = false;
		// Each creation overrides the constructor's 0.5 life with 1 and clears markedDead, so a
		// recycled bullet does not carry over its old state.
		setLife(1f);
	}

	@Override
	public void setPosition (float x, float y) {
		super.setPosition(x, y);
		particleEffectInstance.setPosition(x, y, 0f);
	}

	@Override
	public void setPosition (Vector2 position) {
		super.setPosition(position);
		particleEffectInstance.setPosition(position.x, position.y, 0f);
	}

	@Override
	public void remove () {
		super.remove();
	}

	@Override
	public void update (float delta) {
		super.update(delta);

		if (markedDead) {
			remove();
		}

		// The effect still advances on the frame the bullet is removed.
		particleEffectInstance.update(delta);
	}

	@Override
	public void draw (Batch batch) {

		// Position is re-synced here because physics may move the body without calling
		// setPosition.
		particleEffectInstance.setPosition(position.x, position.y, 0);

		World world = API.get(World.class);
		// The batch goes unused; rendering goes through the world's VFX renderer instead.
		world.getVfxRenderer().render(particleEffectInstance);
	}


	@Override
	public void setVelocity (float x, float y) {
		super.setVelocity(x, y);
	}

	@Override
	public void reset () {
		super.reset();
		zombiesHit.clear();
	}

}
