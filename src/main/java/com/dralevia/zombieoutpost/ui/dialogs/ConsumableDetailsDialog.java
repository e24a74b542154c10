/*
 * Shows a details dialog for a consumable item: an icon with the owned count, a stats panel, a
 * progress bar segment and an activate button. constructContent builds the widgets through the
 * init methods and lays them out. setData then fills the stats text and the count from the item
 * and the save data, and show animates the segments and picks the button label. Clicking activate
 * removes the consumable from the save data, fires the activation event and grants the item's
 * consume payload. When the first reward is a timed boost, it also shows the activation entity
 * before closing.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ConsumableActivate;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;
import com.dralevia.zombieoutpost.ui.entities.ConsumableActivationEntity;
import com.dralevia.zombieoutpost.ui.widgets.AmountWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class ConsumableDetailsDialog extends ItemDetailsDialog {

	private Label statsInfoLabel;

	private Table statsSegment;

	private TextButtonWithOffset activateButton;

	private AmountWidget amountWidget;

	/**
	 * The time icon is added as a free actor at a negative offset so it overlaps the left end of
	 * the bar, and the bar cell's 35 left padding leaves room for that overlap.
	 */
	private void initProgressBarSegment () {
		Image timeIcon = new Image(Resources.getDrawable("ui/ui-time-icon"), Scaling.fit);
		timeIcon.setSize(140, 140);
		timeIcon.setPosition(-35, -36);

		// Fill, background and border all start white; constructContent recolors the fill and
		// border afterwards, so this must run before those calls.
		progressBar = new ProgressBarWithBorder("ui/ui-white-squircle-35", "ui/ui-white-squircle-25", "ui/ui-white-squircle-border-35",
				ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
		progressBar.setFillPadding(5);

		progressBarSegment = new Table();
		progressBarSegment.add(progressBar).padLeft(35).size(600, 68);
		progressBarSegment.addActor(timeIcon);
	}

	private void initStatSegment () {
		statsInfoLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
		statsInfoLabel.setWrap(true);

		statsSegment = new Table();
		statsSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));

		// growX gives the wrapped label a width to wrap against, and the 30 padding keeps the text
		// off the rounded edges.
		statsSegment.add(statsInfoLabel).growX().top().left().expand().pad(30);
	}

	@Override
	protected void constructContent (Table contentTable) {
		// These must run before the layout and recoloring below, which use iconSegment,
		// statsSegment and progressBar.
		initIconSegment();
		initStatSegment();
		initProgressBarSegment();

		amountWidget = AmountWidget.MAKE_BIG();
		// The amount widget sits on the item overlay as an extra actor; setData writes the owned
		// count into it.
		itemOverlay.addActor(amountWidget);

		activateButton =  WidgetLibrary.GREEN_BUTTON_WITH_OFFSET(I18NKeys.ACTIVATE.getKey());
		activateButton.setOffset(30);

		itemOverlay.setBackground(Squircle.SQUIRCLE_50_BORDER.getDrawable(ColorLibrary.DORADO.getColor()));
		progressBar.setFillColor(ColorLibrary.ROB_ROY.getColor());
		progressBar.setBorderColor(ColorLibrary.DARK_GOLDENROD.getColor());

		// Padding is top 10, left 75, bottom 60, right 75, with 45 between rows.
		contentTable.pad(10, 75, 60, 75).defaults().space(45);
		contentTable.add(iconSegment).width(800);
		contentTable.row();
		contentTable.add(statsSegment).grow().width(800).minHeight(350);
		contentTable.row();
		contentTable.add(activateButton).minWidth(450).height(170);

		// The steps run in order: remove from the save, fire the event, grant the payload, show
		// the activation entity if needed, then hide.
		activateButton.setOnClick(() -> {
			API.get(SaveData.class).removeConsumable(peacefulGearItemData.getName());
			ConsumableActivate.fire(peacefulGearItemData);

			RewardPayload consumePayload = peacefulGearItemData.getConsumePayload();
			API.get(TransactionManager.class).grantReward(consumePayload, null);

			// show perk activation dialog
			Array<ARewardPayload> consumeRewards = consumePayload.getRewards();
			// The size check is needed because first() on an empty libGDX Array throws. Only the
			// first reward decides whether the entity is shown.
			if (consumeRewards.size > 0 && consumeRewards.first() instanceof TimedBoostPayload) {
				TimedBoostPayload payload = (TimedBoostPayload) consumeRewards.first();
				ConsumableActivationEntity.show(peacefulGearItemData.getDrawable(), peacefulGearItemData.getTitle(), payload.getPerkId());
			}

			hide();
		});

	}

	@Override
	protected Table constructItemIconContainer () {
		Table container = new Table();
		container.add(icon).height(270).width(300).pad(73).padLeft(50).padRight(50);

		return container;
	}

	@Override
	protected void initArrowButtonRunnables () {
		// consumables have no arrow navigation
	}

	@Override
	public void setData (ItemSaveData itemSaveData) {
		super.setData(itemSaveData);
		Array<ARewardPayload> rewards = peacefulGearItemData.getConsumePayload().getRewards();
		// The cast fails with a ClassCastException for other reward types, and first() throws on
		// an empty array. Either way the catch leaves the label text unchanged.
		try {
			String perkId = ((TimedBoostPayload) rewards.first()).getPerkId();
			TimedPerkData data = GameData.get().getTimedPerk(perkId);
			statsInfoLabel.setText(data.getDescription());
		}
		catch (Exception e) {
			// not a timed boost, keep the description as is
		}

		// The count is read again on every setData, so it matches the save data at the time the
		// item is set.
		int consumableCount = API.get(SaveData.class).getConsumableCount(peacefulGearItemData.getName());
		amountWidget.setAmount(consumableCount);
	}

	@Override
	public void show () {
		super.show();
		// Delays rise from 0 to 0.1 so the four segments pop in one after another.
		MiscUtils.boinkActor(iconSegment, 0.3f, 0f);
		MiscUtils.boinkActor(statsSegment, 0.3f, 0.033f);
		MiscUtils.boinkActor(progressBarSegment, 0.3f, 0.066f);
		MiscUtils.boinkActor(activateButton, 0.3f, 0.1f);

		Array<ARewardPayload> rewards = peacefulGearItemData.getConsumePayload().getRewards();
		try {
			TimedBoostPayload payload = ((TimedBoostPayload) rewards.first());
			// If the perk is already running, the label offers an extension by its duration,
			// passed through formatSeconds. Otherwise, or if the cast or lookup throws, the label
			// falls back to Activate.
			if (API.get(PerkManager.class).getCurrentTemporaryPerks().containsKey(payload.getPerkId())) {
				String perkId = payload.getPerkId();
				TimedPerkData data = GameData.get().getTimedPerk(perkId);
				activateButton.setText("Extend by " + MiscUtils.formatSeconds((int) data.getDuration() * 60));
			} else {
				activateButton.setText("Activate");
			}
		} catch (Exception e) {
			activateButton.setText("Activate");
		}
	}

}
