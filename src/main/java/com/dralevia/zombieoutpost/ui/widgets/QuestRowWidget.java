/*
 * Shows one quest as a row: a reward preview, a wrapped description and a third cell that holds a
 * claim button, a checkmark or nothing. All child widgets are built once in the constructor and
 * reused, so one row can be bound to different quests through setData. setData picks the view from
 * the collected flag and the quest's completion. Claiming grants the quest's reward payload
 * through the transaction manager, fires the collected event, tells the quest controller, and then
 * switches the row to the checkmark.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.quests.IQuestController;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.quests.ABasicQuest;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;

public class QuestRowWidget extends Table {

	private final Label infoLabel;
	private final RewardWidget rewardWidget;
	private final Table collectedTable;
	private final Table claimTable;
	private TextButtonWithOffset claimButton;

	/**
	 * The cells are kept so the views can swap actors in place without rebuilding the row.
	 */
	private final Cell<RewardWidget> rewardCell;
	private final Cell<Actor> claimCell;

	private ABasicQuest quest;
	private boolean isCollected;

	public QuestRowWidget () {
		setBackground(Squircle.SQUIRCLE_25.getDrawable());

		infoLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
		infoLabel.setWrap(true);

		rewardWidget = RewardWidget.MAKE_36();
		rewardWidget.getLabel().setColor(ColorLibrary.OUTER_SPACE.getColor());
		rewardWidget.setImageSize(100);

		collectedTable = constructCollectedTable();
		claimTable = constructClaimTable();


		padLeft(25).padRight(25);
		defaults().space(15);
		// The reward preview sits in a fixed 260 by 260 cell, and the description takes the
		// remaining width.
		rewardCell = add(rewardWidget).size(260f); add(infoLabel).growX().padBottom(15);
		// Stays empty until setData picks a view.
		claimCell = add();



	}

	private Table constructCollectedTable () {
		Image checkmark = new Image(Resources.getDrawable("ui/ui-checkmark"), Scaling.fit);
		Table table = new Table();
		table.add(checkmark).size(100).left();
		return table;
	}

	private Table constructClaimTable () {
		Table table = new Table();
		// The button is stored in a field so the no-argument claimRewards() can pass it as the
		// source actor.
		claimButton = WidgetLibrary.GREEN_BUTTON_WITH_OFFSET(I18NKeys.CLAIM_CAMEL.getKey(), FontSize.SIZE_28);
		claimButton.getLabelCell().pad(25).padBottom(35f);
		claimButton.setOffset(16f);
		claimButton.getLabel().setColor(Color.WHITE);
		table.add(claimButton).right().expandX().width(200f);

		claimButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				QuestRowWidget.this.claimRewards();
			}
		});

		return table;
	}

	/**
	 * The collected flag wins over completion. A collected quest shows the checkmark, a complete
	 * but uncollected quest shows the claim button, and an incomplete one leaves the third cell
	 * empty.
	 */
	public void setData (ABasicQuest quest, boolean isCollected) {
		this.quest = quest;
		this.isCollected = isCollected;

		rewardWidget.setData(quest);

		infoLabel.setText(quest.getDescription());

		if (isCollected) {
			setCollectedView();
		} else {
			// reset the reward cell
			rewardCell.setActor(rewardWidget);

			if (quest.isQuestComplete()) {
				setClaimView();
			} else {
				setInProgressView();
			}
		}
	}

	private void setCollectedView () {
		// The checkmark gets 10 right padding and 20 spacing.
		claimCell.setActor(collectedTable).pad(0, 0, 0, 10).space(20);
		restoreClaimCellSize();
	}

	private void setInProgressView () {
		if (!isCollected) {
			// A size of zero collapses the third column so the description gets its width. The
			// other views undo this through restoreClaimCellSize.
			claimCell.setActor(null).size(0).pad(0).space(0);
		}
	}

	/**
	 * Has no effect once the row is marked collected, so it cannot replace the checkmark.
	 */
	public void setClaimView () {
		if (!isCollected) {
			claimCell.setActor(claimTable).pad(0).space(30);
			restoreClaimCellSize();
		}
	}

	/**
	 * Makes the min and preferred size follow the new actor again after the in-progress view
	 * forced zero. A max of zero means no maximum in scene2d.
	 */
	private void restoreClaimCellSize () {
		claimCell.minSize(Value.minWidth, Value.minHeight).prefSize(Value.prefWidth, Value.prefHeight)
			.maxSize(Value.zero, Value.zero);
	}

	public void claimRewards() {
		claimRewards(claimButton);
	}

	public void claimRewards (Actor sourceActor) {
		// Does nothing while the quest is still incomplete.
		if (quest.isQuestComplete()) {

			RewardPayload rewardPayload = quest.getRewardPayload();

			// For example, a controller that is a limited-time event with descriptor name E gives
			// the origin "E_quest". Any other controller gives "quest".
			IQuestController questController = quest.getQuestController();

			// limited-time event quests report the event name in the origin
			rewardPayload.setOrigin(questController instanceof ALimitedTimeEvent ?
				((ALimitedTimeEvent) questController).getDescriptor().getName() + "_quest" : "quest");

			// Records on the payload which actor the claim came from, by default the claim button.
			rewardPayload.setSourceActor(sourceActor);

			API.get(TransactionManager.class).grantReward(rewardPayload, null);

			// Runs in this order: grant the reward, fire the collected event, notify the
			// controller, then show the checkmark.
			quest.checkAndFireRewardsCollectedEvent();

			questController.onQuestRewardClaimed(quest.getName());

			setCollectedView();
		}
	}
}
