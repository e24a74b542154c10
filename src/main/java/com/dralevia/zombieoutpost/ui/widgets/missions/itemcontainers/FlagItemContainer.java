/*
 * Flag tile that starts locked, with its level and stars hidden and a fixed border color. One
 * setData overload shows a flag's artwork as the tile background with no icon; the other locks or
 * unlocks the tile by the saved flag's state.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.missions.FlagItemData;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;

public class FlagItemContainer extends MissionItemContainer<MFlagItem>{

	public FlagItemContainer () {
		setLocked(true);
		levelLabel.setVisible(false);
		starWidget.setVisible(false);

		borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("404040")));


	}

	@Override
	protected void initLockedLayer (Table lockedLayer) {
		super.initLockedLayer(lockedLayer);
		lockedLayer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("10101070")));
	}

	public void setData (FlagItemData flagItemData) {
		if (flagItemData == null){
			return;
		}
		// Clears the icon so only the background drawable shows the flag.
		setIcon(null);
		setBackground(flagItemData.getIcon());
	}

	@Override
	public void setData (MFlagItem itemSaveData) {
		this.itemSaveData = itemSaveData;
		setLocked(!itemSaveData.isUnlocked());

		setRarity(itemSaveData.getRarity());

	}

	/**
	 * Left empty, so the border set in the constructor is never replaced by rarity colors.
	 */
	@Override
	public void setRarity (Rarity rarity) {

	}
}
