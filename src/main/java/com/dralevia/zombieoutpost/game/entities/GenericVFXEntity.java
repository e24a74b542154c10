/*
 * Base for pooled particle effects that show in the world until they finish. A constructor loads
 * the named VFX asset synchronously and builds one effect instance. create adds the entity to the
 * world's drawables and restarts the effect. start positions it, update advances it and calls
 * remove once it is complete, and remove takes it back off the drawables.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.World;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

public abstract class GenericVFXEntity extends SimpleEntity implements IWorldDrawable {

	protected final ParticleEffectInstance effectInstance;

	public GenericVFXEntity (String assetName) {
		Resources resources = API.get(Resources.class);

		GameAsset<ExportData> effectAsset = resources.getAssetOrLoadSync(assetName, GameAssetType.VFX);
		ExportData exportData = effectAsset.getResource();

		ParticleEffectDescriptor effectDescriptor = exportData.getDescriptorSupplier().get();

		this.effectInstance = effectDescriptor.createEffectInstance();
	}

	/**
	 * Same as the one-argument constructor, but passes the map name to the asset lookup.
	 */
	public GenericVFXEntity (String assetName, String mapName) {
		Resources resources = API.get(Resources.class);

		GameAsset<ExportData> effectAsset = resources.getAssetOrLoadSync(assetName, GameAssetType.VFX, mapName);
		ExportData exportData = effectAsset.getResource();

		ParticleEffectDescriptor effectDescriptor = exportData.getDescriptorSupplier().get();

		this.effectInstance = effectDescriptor.createEffectInstance();
	}

	@Override
	public void create () {
		super.create();
		World world = API.get(World.class);
		world.getWorldDrawables().add(this);
		// Restarting on every create lets a pooled instance replay from the beginning.
		effectInstance.restart();
	}

	/**
	 * Subclass play methods call this right after createEntity, because create has already
	 * restarted the effect at the old position.
	 */
	protected void start (float x, float y) {
		effectInstance.setPosition(x, y, 0f);
	}

	@Override
	public void update (float delta) {
		effectInstance.update(delta);

		if(effectInstance.isComplete()) {
			// Completion ends the entity's life without any timer.
			remove();
		}
	}

	@Override
	public void remove () {
		super.remove();
		World world = API.get(World.class);
		// Identity comparison, so only this exact instance is removed from the drawables list.
		world.getWorldDrawables().removeValue(this, true);
	}

	@Override
	public void draw (Batch batch) {
		World world = API.get(World.class);
		world.getVfxRenderer().render(effectInstance);
	}
}
