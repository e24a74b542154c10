/*
 * Character info dialog reused for the arena shop, adding a cost button row under the inherited
 * character content. setData looks the character up by name from the payload and shows the buy
 * button or a disabled "can't purchase" button.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.CharacterInfoDialog;

public class ArenaShopCharacterInfoArenaDialog extends CharacterInfoDialog implements IArenaDialogDataHandler {

	protected JuicyCostButton juicyCostButton;
	private TextOffsetButton cantPurchaseButton;
	private Cell<?> buttonCell;

	@Override
	protected void constructContent (Table content) {
		// The parent content is built first so the button row is appended below it.
		super.constructContent(content);
		juicyCostButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32);

		cantPurchaseButton = new TextOffsetButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.BOLD_24, I18NKeys.CANT_PURCHASE.getKey());
		cantPurchaseButton.visuallyDisable();

		content.row();
		// Left empty here; setData places one of the two buttons.
		buttonCell = content.add().minWidth(420).height(200).spaceTop(50).padBottom(50);
	}

	@Override
	public void setData (boolean canBuy, ARewardPayload rewardPayload, Cost cost, Runnable onClick) {

		// The payload must be a CharacterPayload; its name is the key into the game's character
		// map.
		CharacterData characterData = GameData.get().getCharacterMap().get(((CharacterPayload)rewardPayload).getName());

		super.setData(characterData);

		juicyCostButton.setCost(cost);
		juicyCostButton.setOnClick(onClick);

		// The cost and click action are set even when the disabled button is shown, so they are
		// ready if the dialog is later filled with canBuy true.
		if (canBuy) {
			buttonCell.setActor(juicyCostButton);
		} else {
			buttonCell.setActor(cantPurchaseButton);
		}

	}
}
