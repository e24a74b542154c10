/*
 * Builds and fills a dialog that congratulates the player on a claimed streak reward, lists the
 * reward items and asks the player to allow notifications. constructContent lays out the fixed
 * widgets and keeps the day label and reward table in fields. setDay, setupForTutorial and
 * setRewards write into those fields, so they only work after constructContent has run. Showing
 * the dialog fires the appear event, and pressing the notify button fires the click event.
 */
package com.dralevia.zombieoutpost.ui.dialogs.streak;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DailyRewardDialogEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.VerticalIconTextWidget;

public class StreakNotificationDialog extends ADialog {

	private ILabel dayClaimLabel;
	/**
	 * Rebuilt by each setRewards call and holds one widget per reward item, bottom-aligned with 30
	 * units of spacing between them.
	 */
	private Table rewardsContainer;


	@Override
	public void show() {
		super.show();
		DailyRewardDialogEvent.fireAppear();
	}

	@Override
	protected void constructContent(Table content) {
		dayClaimLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD);
		dayClaimLabel.setAlignment(Align.center);
		dayClaimLabel.setWrap(true);

		rewardsContainer = new Table();
		rewardsContainer.bottom();

		rewardsContainer.defaults().bottom().space(30f);

		ILabel comeBackLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.CYAN_AZURE.getColor(), I18NKeys.COME_BACK_INFO.getKey());
		comeBackLabel.setAlignment(Align.center);
		comeBackLabel.setWrap(true);

		EasyTextButton getRewardBtn = new EasyTextButton(EasyOffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.NOTIFY_ME_TOMORROW.getKey());
		EasyTextButton getRewardLaterBtn = new EasyTextButton(EasyOffsetButton.Style.MAIN_UI_WHITE_GRAY, GameFont.BOLD_36, I18NKeys.MAYBE_LATER.getKey());
		getRewardLaterBtn.setEnabledLabelColor(ColorLibrary.BASIC_BTN_STROKE.getColor());

		// Asks the platform for notification permission and records in save data that it was
		// asked. It then closes the dialog and fires the click event after the hide.
		getRewardBtn.setOnClick(() -> {

			API.get(PlatformUtils.class).NotificationHandler().askForNotificationPermission();
			API.get(ASaveData.class).get().permissionRequested = true;

			hide();
			DailyRewardDialogEvent.fireClick();
		});

		getRewardLaterBtn.setOnClick(this::hide);

		content.pad(100f, 131f, 71f, 131f);
		content.add(dayClaimLabel).width(800f);
		content.row();
		content.add(rewardsContainer).spaceTop(60f);
		content.row();
		content.add(comeBackLabel).width(630f).spaceTop(80f);
		content.row();
		content.add(getRewardBtn).minWidth(810f).height(180f).spaceTop(27f);
		content.row();
		// The "maybe later" button is only added when the Firebase boolean keyed
		// streak_notification_later_btn is true. Otherwise the notify button and the close button
		// are the only ways out.
		if (API.get(PlatformUtils.class).Firebase().getRCBoolean("streak_notification_later_btn")) {
			content.add(getRewardLaterBtn).minWidth(645f).height(180f).spaceTop(51f);
		}

	}

	@Override
	protected void constructTitleSegment(Table titleSegment) {
		super.constructTitleSegment(titleSegment);
		titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.BLUE_GRAY.getColor()));
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.CONGRAGULATIONS_UPPERCASE_EXCLAIM.getKey();
	}

	@Override
	protected Color getTitleFontColor() {
		return ColorLibrary.WHITE.getColor();
	}

	@Override
	protected void initCloseButton() {
		closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
		closeButton.setOnClick(this::hide);
	}

	/**
	 * day is zero-based. The label shows day + 1, so day 0 reads as day 1, while the reward is
	 * looked up in the streak save data with the raw index.
	 */
	public void setDay(int day) {
		dayClaimLabel.setText(I18NKeys.YOU_CLAIMED_DAY_N_REWARD.getKey());
		dayClaimLabel.format(day + 1);

		RewardPayload reward = API.get(SaveData.class).get().getStreakSaveData().getDailyReward(day);

		setRewards(reward);
	}

	/**
	 * Shows day 1 with a single auto-opening chest named dr-first-tut instead of the saved day-0
	 * reward. setDay must run before setRewards, because setDay loads the saved reward and would
	 * otherwise replace the chest.
	 */
	public void setupForTutorial() {
		ChestPayload chestPayload = new ChestPayload();
		chestPayload.setName("dr-first-tut");
		chestPayload.setCount(1);
		chestPayload.setAutoOpen(true);

		RewardPayload rewardPayload = new RewardPayload();
		rewardPayload.getRewards().add(chestPayload);

		setDay(0);

		setRewards(rewardPayload);
	}

	/**
	 * clearChildren first drops the widgets from any earlier call. Then one icon-and-count widget
	 * is added per reward, in list order. An empty reward list leaves the row empty.
	 */
	public void setRewards(RewardPayload reward) {
		rewardsContainer.clearChildren();

		for (ARewardPayload aReward : reward.getRewards()) {
			Drawable icon = aReward.getIcon();
			CharSequence rewardCount = aReward.getCountText();
			float widgetWidth = 240f;
			// HCPayload rewards get a 200-wide widget, and every other reward type gets 240.
			if (aReward instanceof HCPayload) {
				widgetWidth = 200f;
			}

			VerticalIconTextWidget widget = VerticalIconTextWidget.MAKE(FontSize.SIZE_50, ColorLibrary.GRANITE_GRAY.getColor(), widgetWidth, 0);

			widget.setIconDrawable(icon);
			widget.setText(rewardCount.toString());

			rewardsContainer.add(widget);
		}
	}
}
