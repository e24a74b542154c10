/*
 * Shows a bonus-gift dialog listing the rewards of the "asmLteFirstReward" chest. When the dialog
 * is hidden, whether by the claim button or otherwise, each reward is granted and the save is
 * written.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ASMSaleRewardWidget;

public class ASMLteFirstRewardDialog extends ADialog {

	private TextOffsetButton claimButton;
	private ChestData chestData;

	public ASMLteFirstRewardDialog() {
		initDialogBorder();
	}

	@Override
	protected void constructContent (Table layoutTable) {
		Table infoTable = constructInfoSegment();
		Table rewardsTable = constructRewardsSegment();

		claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.SWEET.getKey());
		claimButton.setTextColorAsBackground();
		claimButton.setOnClick(this::hide);

		layoutTable.pad(0, 70, 70, 70);

		layoutTable.add(infoTable).minWidth(1100);
		layoutTable.row();
		layoutTable.add(rewardsTable).growX().minHeight(300).spaceTop(50);
		layoutTable.row();
		layoutTable.add(claimButton).minWidth(360).height(184).spaceTop(40);
	}

	private Table constructInfoSegment() {
		ILabel infoLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("4c403b"),
				I18NKeys.ASM_LTE_FIRST_REWARD_CLAIM_DESCRIPTION.getKey());
		infoLabel.setAlignment(Align.topLeft);
		infoLabel.setWrap(true);

		Table infoTable = new Table();
		infoTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c1bbb8")));
		infoTable.add(infoLabel).pad(50).grow();

		return infoTable;
	}

	private Table constructRewardsSegment() {
		WidgetsContainer rewards = new WidgetsContainer<>(215, 215, 4, 40);

		// The chest is looked up once while building content and kept, because hide grants its
		// rewards from this field.
		chestData = GameData.get().getChestMap().get("asmLteFirstReward");
		for (ARewardPayload reward : chestData.getRewards()) {
			rewards.add(ASMSaleRewardWidget.MAKE(reward));
		}

		Table rewardsTable = new Table();
		rewardsTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#78716b")));
		rewardsTable.pad(50);
		rewardsTable.add(rewards);

		return rewardsTable;
	}

	/**
	 * Each call to hide runs the grant loop. Every reward is tagged with claimButton as its source
	 * actor and "lte-first-reward" as its origin, then silentGrant and grantReward with an empty
	 * callback are called on it.
	 */
	@Override
	public void hide() {
		super.hide();

		for (ARewardPayload reward : chestData.getRewards()) {
			reward.setSourceActor(claimButton);
			reward.setOrigin("lte-first-reward");
			reward.silentGrant();
			reward.grantReward(() -> {});
		}
		// Saved once, after all rewards have been granted.
		ASaveData saveData = API.get(ASaveData.class);
		saveData.save();
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.BONUS_GIFT.getKey();
	}

}
