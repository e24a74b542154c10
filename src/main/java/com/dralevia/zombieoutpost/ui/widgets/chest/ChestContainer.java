/*
 * Framed tile that shows a chest icon; setChest looks the chest up by id and makes a click open
 * the chest info dialog for it.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.ChestInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ChestContainer extends BorderedTable {

	private final Image icon;

	public ChestContainer () {
		set(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#D6DCE2")), Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("F1F3F5")));
		pad(25);

		icon = new Image();
		icon.setScaling(Scaling.fit);
		add(icon).grow();
	}

	public void setChest(String chestId) {
		// The chestId must exist in the chest map; the data read here is captured by the click
		// handler.
		ChestData chestData = GameData.get().getChestMap().get(chestId);
		icon.setDrawable(chestData.getIcon());

		// Each call replaces the click action, so only the chest set last opens the dialog.
		setOnClick(() -> {
			GameUI.showDialog(ChestInfoDialog.class).setData(chestData);
		});
	}
}
