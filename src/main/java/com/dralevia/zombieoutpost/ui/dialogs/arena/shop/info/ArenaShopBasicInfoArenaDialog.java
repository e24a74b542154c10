/*
 * Info dialog for a generic arena shop reward: it shows the reward widget, a buy button with the
 * given cost and action, or a disabled "can't purchase" button, plus a layer of animated stars.
 * setData may be called again on the same dialog, so the previous reward widget is returned to its
 * pool before a new one is placed.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ArenaShopBasicInfoArenaDialog extends ADialog implements IArenaDialogDataHandler {

	/**
	 * Holds the single reward widget that setData swaps in.
	 */
	private Container<ARewardWidget> rewardContainer;
	private JuicyCostButton juicyCostButton;
	private TextOffsetButton cantPurchaseButton;

	/**
	 * Empty until setData chooses the buy button or the disabled button.
	 */
	private Cell<?> buttonCell;

	@Override
	protected void constructContent (Table content) {

		rewardContainer = new Container<>();
		rewardContainer.fill();
		juicyCostButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32);
		cantPurchaseButton = new TextOffsetButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.BOLD_24, I18NKeys.CANT_PURCHASE.getKey());
		cantPurchaseButton.visuallyDisable();

		AnimatedStarsLayer animatedStarsLayer = new AnimatedStarsLayer();
		// Two stars are placed at fractional positions with the given sizes.
		initAnimatedStarsLayer(animatedStarsLayer);

		content.pad(0, 150, 55, 150).defaults().space(50);

		content.add(rewardContainer).size(265, 272);
		content.row();
		buttonCell = content.add().minWidth(420).height(200).spaceTop(50);
		// Added as a plain actor rather than a cell, so it sits outside the table layout.
		content.addActor(animatedStarsLayer);
	}

	private void initAnimatedStarsLayer (AnimatedStarsLayer animatedStarsLayer) {
		animatedStarsLayer.addStar(0.76f, 0.98f, 67);
		animatedStarsLayer.addStar(0.71f, 0.90f, 43);
	}

	@Override
	public void setData (boolean canBuy, ARewardPayload rewardPayload, Cost cost, Runnable onClick) {
		ARewardWidget oldReward = rewardContainer.getActor();
		// Touchable is set back to enabled before pooling, so a later reuse of the widget starts
		// out touchable.
		if (oldReward != null) {
			oldReward.setTouchable(Touchable.enabled);
			Pools.free(oldReward);
		}

		ARewardWidget reward =  ARewardWidget.obtain(rewardPayload);
		reward.setDrawSpecial(false);
		rewardContainer.setActor(reward);
		// Tapping the reward opens its normal reward-click behaviour, with the flag passed as
		// false.
		reward.setOnClick(() -> UIUtils.getOnRewardClickRunnable(reward, rewardPayload, false).run());

		juicyCostButton.setCost(cost);
		juicyCostButton.setOnClick(onClick);

		setTitle(rewardPayload.getTitle());

		// Both buttons are built once in constructContent; this only chooses which one the cell
		// shows.
		if (canBuy) {
			buttonCell.setActor(juicyCostButton);
		} else {
			buttonCell.setActor(cantPurchaseButton);
		}
	}
}
