/*
 * Draws a clan flag from two layers: a background container stretched over the whole widget and an
 * icon container inset inside it. setClanFlagData needs both the flag and the icon to be
 * non-empty; otherwise it clears both layers, so a flag is never drawn half-filled.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.dialogs.change.ClanFlagBackgroundContainer;
import com.dralevia.zombieoutpost.clans.dialogs.change.ClanFlagIconContainer;

public class ClanFlagWidget extends PressableTable {

	private final ClanFlagBackgroundContainer backgroundContainer;
	private final ClanFlagIconContainer iconContainer;

	public ClanFlagWidget() {
		setPressedScale(1f);

		backgroundContainer = new ClanFlagBackgroundContainer();
		// The background is added as a free actor with fill-parent, so it sits outside the table
		// layout and is sized to the whole widget. Because it is added before the icon cell, it is
		// drawn behind the icon.
		backgroundContainer.setFillParent(true);
		iconContainer = new ClanFlagIconContainer();

		addActor(backgroundContainer);

		// The padding is worked out from this widget's size at layout time; for example, a 200x250
		// flag gets 32 units on each side and 12.5 units at the bottom.
		Value padHorizontal = Value.percentWidth(0.16f, this);
		Value padBottom = Value.percentHeight(0.05f, this);
		add(iconContainer).grow().padLeft(padHorizontal).padRight(padHorizontal).padBottom(padBottom);
	}

	public void setClanFlagData(ClanFlagData data) {
		// The icon colour is not checked, so a null colour still goes to the icon container.
		if (data == null || data.getFlag() == null || data.getFlag().isEmpty() || data.getIcon() == null || data.getIcon().isEmpty()) {
			setEmpty();
			return;
		}

		backgroundContainer.setData(data.getFlag());
		iconContainer.setData(data.getIcon(), data.getIconColor());
	}

	public void setEmpty() {
		backgroundContainer.setEmpty();
		iconContainer.setEmpty();
	}
}
