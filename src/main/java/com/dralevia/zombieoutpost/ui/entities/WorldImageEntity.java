/*
 * Wraps a scene2d Image that ignores touches as a pooled entity placed in the background effect
 * layer; make() obtains one and gives it a drawable, fit scaling and a square size.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.GameUI;

public class WorldImageEntity extends SimpleActorEntity<Image> {

	static {
		Pooling.ENTITY_POOL.addPool(WorldImageEntity::new, WorldImageEntity.class);
	}

	/**
	 * The Image is built once per instance and reused each time the entity is created again.
	 */
	public WorldImageEntity () {
		super();
		this.actor = new Image();
		this.actor.setTouchable(Touchable.disabled);
	}

	@Override
	public void create () {
		GameUI.addToBgEffectLayer(this.actor);
	}


	public static WorldImageEntity make(Drawable drawable, float size) {
		WorldImageEntity worldImageEntity = API.get(EntitySystem.class).createEntity(WorldImageEntity.class);
		worldImageEntity.configure(drawable, size);
		return worldImageEntity;
	}

	private void configure (Drawable drawable, float size) {
		this.actor.setDrawable(drawable);
		this.actor.setScaling(Scaling.fit);
		// With Scaling.fit the drawable keeps its aspect ratio inside the size × size box, so
		// non-square art leaves empty space on two sides.
		this.actor.setSize(size, size);
	}
}
