/*
 * Entity wrapping a single Image. make gets an instance from the EntitySystem and sets its
 * drawable and a square size, and fit scaling keeps the drawable's aspect inside that square.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;

public class ImageEntity extends SimpleActorEntity<Image>{
	static {
		Pooling.ENTITY_POOL.addPool(ImageEntity::new, ImageEntity.class);
	}

	public ImageEntity() {
		actor = new Image();
		// With touch disabled, input passes through the image to actors below it.
		actor.setTouchable(Touchable.disabled);
	}

	public static ImageEntity make(Drawable drawable, float size) {
		ImageEntity entity = API.get(EntitySystem.class).createEntity(ImageEntity.class);
		entity.configure(drawable, size);
		return entity;
	}

	private void configure(Drawable drawable, float size) {
		actor.setDrawable(drawable);
		actor.setScaling(Scaling.fit);
		actor.setSize(size, size);
	}
}
