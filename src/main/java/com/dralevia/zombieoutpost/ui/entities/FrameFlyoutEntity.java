/*
 * Entity that shows a frame icon in a 150x150 bordered squircle tile tinted by rarity. The
 * constructor builds the actor tree once. make gets an instance from the EntitySystem and resets
 * its icon and colours, so instances can be reused for different frames.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class FrameFlyoutEntity extends SimpleActorEntity<BorderedTable> {

	private final Image icon = new Image();

	static {
		// Registers the constructor with the entity pool so createEntity can build instances of
		// this class.
		Pooling.ENTITY_POOL.addPool(FrameFlyoutEntity::new, FrameFlyoutEntity.class);
	}

	public FrameFlyoutEntity () {
		icon.setScaling(Scaling.fit);

		actor = new BorderedTable();

		// The icon fills the tile width less 10 on each side; the extra top padding pushes it down
		// inside the tile.
		actor.add(icon).growX().padLeft(10).padRight(10).padTop(20);

		actor.setSize(150, 150);

		// Keeps the border drawn over the icon.
		actor.bringBorderFront();
	}

	private void setIcon(Drawable drawable) {
		icon.setDrawable(drawable);
	}

	private void setRarityBg(PeacefulRarity rarity) {
		final RarityStyle style = rarity.getStyle();
		// The border uses the rarity's border colour and the background its accent colour, both as
		// squircle drawables.
		actor.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(style.getBorderColor()));


		actor.setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));
	}

	public static FrameFlyoutEntity make (FrameData data) {
		FrameFlyoutEntity frameFlyoutEntity = API.get(EntitySystem.class).createEntity(FrameFlyoutEntity.class);

		frameFlyoutEntity.setIcon(data.getIcon());
		frameFlyoutEntity.setRarityBg(data.getRarity());

		return frameFlyoutEntity;
	}

}
