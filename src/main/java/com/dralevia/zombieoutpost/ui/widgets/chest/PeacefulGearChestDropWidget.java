/*
 * Chest reward tile for a peaceful gear item: setData resolves the id from the game item map,
 * shows the item's drawable in the inherited icon, and colours a 50-radius frame by the item's
 * rarity.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PeacefulGearChestDropWidget extends BasicChestDropWidget {

	private PeacefulGearItemData itemData;

	@Override
	public Rarity getRarity () {
		return itemData.getRarity();
	}

	@Override
	public void setData (String data) {
		itemData = (PeacefulGearItemData) GameData.get().getItemMap().get(data);

		this.icon.setDrawable(itemData.getDrawable());

		// Background and border are both coloured from this rarity, so the frame matches
		// getRarity; getRarity needs setData to have run first.
		Rarity rarity = getRarity();

		final Drawable background = Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.RarityColor.getItemBackgroundColor(rarity));
		final Drawable border = Squircle.SQUIRCLE_50_BORDER.getDrawable(ColorLibrary.RarityColor.getItemBorderColor(rarity));

		set(background, border);
	}
}
