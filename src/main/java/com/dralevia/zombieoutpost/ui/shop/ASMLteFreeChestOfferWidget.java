/*
 * Free-chest offer for the ASM limited-time event. It reports the ASM free-chest notification
 * provider and stamps the item cost with the cooldown kept by ShopManager. Both the info button
 * and any reward tap open a chest info dialog whose confirm action starts the purchase. It also
 * shifts the decoration image and hides the bottom add-on of the title background.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMFreeChestNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerChestInfoDialog;

public class ASMLteFreeChestOfferWidget extends FreeChestOfferWidget {

	@Override
	protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider () {
		return ASMFreeChestNotificationProvider.class;
	}

	@Override
	protected void onInfoButtonClicked () {
		// The chest comes from the payload's first reward, which must be a ChestPayload whose name
		// is a key in the game chest map; the dialog gets null in place of a cost.
		ChestPayload chestPayload = (ChestPayload) getItemData().getPayload().getRewards().first();
		String chestName = chestPayload.getName();
		ChestData chestData = GameData.get().getChestMap().get(chestName);

		DialogManager.show(ASMManagerChestInfoDialog.class).setData(chestData, () -> startTransaction(), null);
	}

	@Override
	protected Cost getItemCost () {
		Cost cost = itemData.getCost();

		ShopManager shopManager = API.get(ShopManager.class);
		// The cooldown is read from ShopManager on every call, so the returned cost carries the
		// current timer.
		cost.setCostCooldownTime(shopManager.getAsmLteFreeChestCoolDown());

		return cost;
	}

	@Override
	protected Runnable getRewardOnClick (Actor actor, ARewardPayload reward) {
		// Every reward opens the same chest dialog, whatever actor or reward was tapped.
		return this::onInfoButtonClicked;
	}

	@Override
	protected Table constructImageDecorationLayer () {
		Table table = super.constructImageDecorationLayer();
		// The cell is padded only after super has built the layer, since decorationImageCell is
		// set up there.
		decorationImageCell.padLeft(30);
		return table;
	}

	@Override
	protected Table constructBackgroundDecorationLayer () {
		Table table = super.constructBackgroundDecorationLayer();
		titleBackgroundDecorationBottomAddon.setVisible(false);
		return table;
	}
}
