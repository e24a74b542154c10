/*
 * Pops an emoji above a scene game object on the looting page's effect layer, plays the emoji's
 * sound, and removes itself when the animation ends. show gets an instance from the pool, and set
 * attaches the container and starts the timeline. update re-projects the object's world position
 * every frame so the emoji tracks it while it moves.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.utils.Emojis;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class MEmojiEntity extends SimpleEntity {
	private GameObject go;
	private Table container;

	private Image image;


	static {
		Pooling.ENTITY_POOL.addPool(MEmojiEntity::new, MEmojiEntity.class);
	}

	public MEmojiEntity () {
		container = new Table();

		image = new Image();
		image.setScaling(Scaling.fit);

		container.addActor(image);

		image.setSize(105f, 105f);
	}

	public static MEmojiEntity show (GameObject go, Emojis.Emoji emoji) {
		EntitySystem entitySystem = API.get(EntitySystem.class);
		MEmojiEntity effect = entitySystem.createEntity(MEmojiEntity.class);

		effect.set(go, emoji);

		long emojiSoundID = emoji.getSoundID();
		AudioManager.controller().postGlobalEvent(emojiSoundID);


		return effect;
	}

	private void set (GameObject go, Emojis.Emoji emoji) {
		this.go = go;
		PageManager.get(LootingPage.class).getEffectLayer().addActor(container);

		// Clearing actions and resetting the colour undoes a previous run's fade to alpha 0 when
		// an instance is reused.
		container.clearActions();
		image.clearActions();
		// Centres the image horizontally on the container's origin with its bottom edge at that
		// origin.
		image.setPosition(- image.getWidth()/2f, 0);
		image.setDrawable(Resources.getDrawable(emoji.getRegion()));
		image.setScale(0f);
		image.getColor().set(1,1,1,1);

		// A bottom origin makes the pop grow upward from the anchor point.
		image.setOrigin(Align.bottom);


		// Timeline: a 0.2 s swing-out pop, a 0.8 s hold, a 0.2 s fade, then removal, about 1.2 s
		// in all.
		image.addAction(Actions.sequence(
				Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut),
				Actions.delay(0.8f),
				CustomActions.fadeOut(0.2f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						remove();
					}
				})
		));

		// A separate action, so the 50-unit rise runs at the same time as the pop.
		image.addAction(Actions.moveBy(0, 50, 0.2f, Interpolation.swingOut));
	}


	@Override
	public void remove () {
		super.remove();

		container.remove();
	}

	@Override
	public void update (float dt) {
		// Places the anchor 150 units above the object's world position, converted into the effect
		// layer's local space through stageToLocalCoordinates.
		tmp.set(0, 150f);
		TransformComponent transformComponent = go.getComponent(TransformComponent.class);
		tmp.add(transformComponent.worldPosition);
		PageManager.get(LootingPage.class).getEffectLayer().stageToLocalCoordinates(tmp);
		container.setPosition(tmp.x, tmp.y);
	}
}
