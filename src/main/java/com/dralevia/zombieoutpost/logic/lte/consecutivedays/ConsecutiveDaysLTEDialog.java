/*
 * Shows a consecutive-days event as a row of daily reward cards with an end timer. show binds the
 * event and builds cards only when the event changes. It then refreshes each card's state from the
 * saved claimed flags and the event timer. Claiming a card grants its reward and sets that day's
 * flag.
 */
package com.dralevia.zombieoutpost.logic.lte.consecutivedays;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public class ConsecutiveDaysLTEDialog extends ADialog {

	private Table rewardsContent;
	private Label eventNameLabel;
	private Image eventImage;
	private ConsecutiveDaysLte lte;
	private TimerWidget timerWidget;

	/**
	 * Cards are kept in reward order, so index i matches reward i and claimed flag i.
	 */
	private Array<ConsecutiveDaysWidget> rewardWidgets = new Array<>();

	@Override
	protected void constructContent (Table contentTable) {
		contentTable.add(rewardsContent = new Table()).width(1200f).growY().pad(30f, 50f, 20f, 50f).row();

		timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.BOLD_28, this::hide);
		timerWidget.setTimeLeftLabel(I18NKeys.EVENT_ENDS_IN.getKey());
		contentTable.add(timerWidget).pad(20f, 0f, 30f, 0f);
	}

	@Override
	protected void constructTitleSegment (Table titleSegmentContainer) {
		eventImage = new Image();
		eventNameLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("#f4e7de"));
		ILabel welcomeLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor(), I18NKeys.WELCOME_TO_THIS_WEEKS_EVENT.getKey());
		BannerWidget bannerWidget = new BannerWidget();
		bannerWidget.getContent().pad(0f, 50f, 0f, 50f);
		bannerWidget.getContent().add(eventNameLabel).growX();

		titleSegmentContainer.add(eventImage).size(250f).padTop(-124f).padBottom(30f);
		titleSegmentContainer.row();
		titleSegmentContainer.add(bannerWidget).height(200f);
		titleSegmentContainer.row();
		titleSegmentContainer.add(welcomeLabel).padTop(20f);
	}

	public void show(ConsecutiveDaysLte lte) {
		// Cards are rebuilt only on the first show or when the descriptor name differs, so
		// reopening the same event keeps the existing widgets and just swaps the reference.
		if (this.lte == null) {
			this.lte = lte;
			initRewards();
		} else {
			if (!this.lte.getDescriptor().getName().equals(lte.getDescriptor().getName())) {
				this.lte = lte;
				initRewards();
			} else {
				this.lte = lte;
			}
		}

		setRewards();

		timerWidget.setTimerKey(lte.getEventTimerKey());

		eventImage.setDrawable(lte.getDescriptor().getIcon());
		eventNameLabel.setText(lte.getDescriptor().getTitle());

		timerWidget.setActive(true);

		super.show();
	}

	/**
	 * Claimed takes precedence over ready. Day numbers are one-based, so card 0 turns ready once
	 * one full day has passed since the event timer started. There must be at least as many
	 * claimed flags and cards as rewards.
	 */
	private void setRewards() {
		Array<RewardPayload> rewards = lte.getRewards();
		int i = 0;
		for (RewardPayload reward: rewards) {
			rewardWidgets.get(i).setReward(i, reward);
			if (lte.getLteData().getClaimedDays()[i]) {
				rewardWidgets.get(i).setState(ConsecutiveDaysWidget.State.claimed);
			} else {
				if (lte.readyToClaim(i + 1)) {
					rewardWidgets.get(i).setState(ConsecutiveDaysWidget.State.ready);
				} else {
					rewardWidgets.get(i).setState(ConsecutiveDaysWidget.State.waiting);
				}
			}
			i++;
		}
	}

	private void initRewards () {
		// Both the table and the list are cleared so that cards from a previous event do not
		// remain.
		rewardsContent.clearChildren();
		rewardWidgets.clear();

		Array<RewardPayload> rewards = lte.getRewards();
		int i = 0;
		for (RewardPayload reward: rewards) {
			// Copied because the anonymous class needs an effectively final index.
			int finalI = i;
			ConsecutiveDaysWidget rewardWidget = new ConsecutiveDaysWidget() {
				@Override
				public long getDayRemainingSeconds () {
					// Counts down to the start of this card's day, using the same one-based day as
					// readyToClaim.
					return lte.getDayRemainingSeconds(finalI + 1);
				}

				@Override
				public void claimReward () {
					super.claimReward();

					// The card is set as the reward's source actor before the grant.
					reward.setSourceActor(this);
					API.get(TransactionManager.class).grantReward(reward, new Runnable() {
						@Override
						public void run () {
							// The claimed flag is set inside the callback handed to grantReward,
							// not before the call.
							lte.getLteData().getClaimedDays()[finalI] = true;
						}
					});
				}
			};
			rewardWidgets.add(rewardWidget);
			rewardsContent.add(rewardWidget).pad(10f).size(400f, 700f);
			i++;
		}
	}
}
