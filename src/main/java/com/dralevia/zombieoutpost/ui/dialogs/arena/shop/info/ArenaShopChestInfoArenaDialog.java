/*
 * Chest info dialog reused for the arena shop: it fills the inherited chest view from a
 * ChestPayload, then gives the inherited cost button the arena cost and action, or puts a disabled
 * "can't purchase" button in its cell.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.shop.ShopChestInfoDialog;

public class ArenaShopChestInfoArenaDialog extends ShopChestInfoDialog implements IArenaDialogDataHandler {

	private TextOffsetButton cantPurchaseButton;

	@Override
	protected void constructContent (Table content) {
		super.constructContent(content);

		cantPurchaseButton = new TextOffsetButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.BOLD_24, I18NKeys.CANT_PURCHASE.getKey());
		cantPurchaseButton.visuallyDisable();
	}

	@Override
	public void setData (boolean canBuy, ARewardPayload rewardPayload, Cost cost, Runnable onClick) {

		// The payload must be a ChestPayload; the parent fills the chest details.
		setData((ChestPayload)rewardPayload);

		costButton.setCost(cost);
		costButton.setOnClick(onClick);

		// The parent's cost button cell is reused, so the disabled button takes its slot instead
		// of a new row.
		if (canBuy) {
			costButtonCell.setActor(costButton);
		} else {
			costButtonCell.setActor(cantPurchaseButton);
		}
	}
}
