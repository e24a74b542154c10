/*
 * Gear info dialog reused for the arena shop: setData resolves the gear from the payload's exact
 * item filter, fills the inherited container, stats and profit widgets, and shows a buy button or
 * a disabled "can't purchase" button in a row added under the inherited content. Its layout holds
 * only the dialog and an extra-content cell below it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearInfoDialog;

public class ArenaShopMinimalGearInfoArenaDialog extends TradeGearInfoDialog implements IArenaDialogDataHandler {
	private TextOffsetButton cantPurchaseButton;
	protected JuicyCostButton juicyCostButton;

	private Cell<?> buttonCell;

	@Override
	protected void constructContent (Table content) {
		super.constructContent(content);

		cantPurchaseButton = new TextOffsetButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.BOLD_24, I18NKeys.CANT_PURCHASE.getKey());
		cantPurchaseButton.visuallyDisable();

		juicyCostButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32);

		content.row();
		// Empty until setData chooses which button goes here.
		buttonCell = content.add().minWidth(420).height(200).spaceTop(50).padBottom(50);
	}

	@Override
	protected void constructLayout () {

		dialogCell = add(dialog);
		row();

		extraContentCell = add();
	}

	@Override
	public void setData (boolean canBuy, ARewardPayload rewardPayload, Cost cost, Runnable onClick) {
		// The payload must be an UndecidedItemPayload; its exact item filter is the key into the
		// game's item map.
		PeacefulGearItemData gearData = GameData.get().getItemMap().get(((UndecidedItemPayload)rewardPayload).getExactItemFilter());
		container.setGameData(gearData);
		statsInfoWidget.setData(gearData);
		// The profit widget is given 0 as its second argument.
		maxProfitWidget.setData(gearData, 0);

		juicyCostButton.setCost(cost);
		juicyCostButton.setOnClick(onClick);

		if (canBuy) {
			buttonCell.setActor(juicyCostButton);
		} else {
			buttonCell.setActor(cantPurchaseButton);
		}

		// Title and rarity come from the resolved gear data, not from the payload.
		this.setTitle(gearData.getTitle());
		this.setRarity(gearData.getRarity());
	}
}
