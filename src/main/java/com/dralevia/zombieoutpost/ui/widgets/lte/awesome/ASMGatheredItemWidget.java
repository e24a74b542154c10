/*
 * Marks a gathered item over a scene slot, found by name: an amount label stacked above the slot's
 * 75px item icon. Each frame `act` moves the widget to the slot's ASM item location in UI
 * coordinates. It shows the widget only while `currentAmount` is above zero.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class ASMGatheredItemWidget extends Table {
	private final SlotData slotData;

	private Label amountLabel;

	private Image itemIcon;

	private Vector2 tmp = new Vector2();

	private BigNumber currentAmount;

	public ASMGatheredItemWidget(String gatherables) {
		// The constructor argument is used as a key into the scene's slot-name map.
		slotData = API.get(World.class).getSceneParser().getSlotNameMap().get(gatherables);
		build();

		// Starting at -1 keeps the widget hidden on the first frames.
		currentAmount = BigNumber.make(-1);
	}

	public Image getItemIcon() {
		return itemIcon;
	}

	private void build() {
		this.add(amountLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, Color.WHITE)).row();
		String icon = ASMRushController.get().getLevelData().getSlotByName(slotData.getName()).getIcon();
		this.add(itemIcon = new Image(Resources.getDrawable(icon), Scaling.fit)).size(75).row();
	}

	private void updateAmount() {
		API.get(World.class).getOrderSystem();
	}

	private void updatePosition() {
		SlotData slotData = this.slotData;

		// With no slot, the widget keeps its last position.
		if (slotData == null) return;

		LocationWithFloat asmItemLocation = slotData.getAsmItemLocation();

		tmp.set(asmItemLocation.getWorldX(), asmItemLocation.getWorldY());

		MiscUtils.gameToUI(tmp);

		// The x is the widget's left edge. The y is raised by half the preferred height less 37.5,
		// which is half the icon size; e.g. a preferred height of 105 raises it by 15.
		setPosition(tmp.x, tmp.y + (getPrefHeight() /2) - 37.5f);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		updateAmount();
		updatePosition();

		// Visibility is recomputed each frame from the amount compared with zero.
		if (currentAmount.compareTo(BigNumber.ZERO) > 0) {
			setVisible(true);
		} else {
			setVisible(false);
		}
	}
}
