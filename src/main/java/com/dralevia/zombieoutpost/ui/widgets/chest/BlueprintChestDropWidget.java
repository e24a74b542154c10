/*
 * Chest reward tile that shows a blueprint. setData resolves an item id from the game item map
 * into a peaceful-gear item for BlueprintContainer, and the rarity is read back from that
 * container.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.dralevia.engine.data.Rarity;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.BlueprintContainer;

public class BlueprintChestDropWidget extends ChestDropWidget {

	private BlueprintContainer container;

	@Override
	public Rarity getRarity () {
		return container.getPeacefulGearItemData().getRarity();
	}

	@Override
	protected void initContent () {
		super.initContent();

		container = new BlueprintContainer();

		container.getIconCell().size(200).grow();

		add(container).grow();

		set(null, null);
	}

	@Override
	public void setData (String data) {
		// The map entry must be a PeacefulGearItemData or the cast throws ClassCastException;
		// getRarity works only after this call.
		container.setData((PeacefulGearItemData)GameData.get().getItemMap().get(data));
	}
}
