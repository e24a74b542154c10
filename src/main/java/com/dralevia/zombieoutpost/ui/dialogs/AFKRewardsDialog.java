/*
 * Shows the rewards built up while the player was away: a running timer, a scrolling grid of
 * reward widgets and two claim buttons. setData fills the grid from an LFAfkManager payload,
 * placing the SC and Brave Coin payloads before the rest. act redraws the timer every frame and
 * re-checks the buttons about once a second, enabling them only while the manager has rolls and
 * badging the regular claim button after 15 minutes. The info button on the fancy title opens a
 * toast that explains how the rewards work.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.calendar.CustomDateFormatter;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class AFKRewardsDialog extends AUniversalDialog {


	/**
	 * 60 * 15 = 900 seconds; the badge needs strictly more, so it stays hidden at exactly 900 and
	 * shows at 901.
	 */
	private static final int CLAIM_NOTIFICATION_THRESHOLD_SECONDS = 60 * 15;

	private WidgetsContainer<ARewardWidget<?>> rewardsContainer;

	private ILabel timerLabel;

	private JuicyTextButton regularClaimButton;
	private JuicyCostButton rvClaimButton;
	/**
	 * Seconds gathered since the last button refresh; act resets it to zero after each refresh, so
	 * any fraction past one second is dropped.
	 */
	private float buttonStateUpdateTimer = 0f;
	/**
	 * Last state passed to showNotification; it starts false, so the badge call is made only when
	 * the wanted state changes.
	 */
	private boolean claimButtonNotificationVisible;

	public AFKRewardsDialog () {

		// makeTitleFancy creates fancyTitleWidget, so it must run before the overlay below is
		// attached to that widget.
		makeTitleFancy();


		PressableTable infoButton = constructInfoButton();

		// The overlay fills the fancy title and pins the 50-pixel info button to its right edge,
		// 70 pixels in and 25 down.
		Table overlay = new Table();
		overlay.setFillParent(true);
		overlay.add(infoButton).size(50).expand().right().padRight(70).padTop(25);

		fancyTitleWidget.addActor(overlay);

	}

	private PressableTable constructInfoButton () {
		final ILabel textLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.HOW_AFK_REWARDS_WORK.getKey());
		textLabel.setWrap(true);
		textLabel.setAlignment(Align.center);

		final ILabel textLabel2 = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.AFK_REWARDS_DESC.getKey());
		textLabel2.setWrap(true);
		textLabel2.setAlignment(Align.center);

		// The toast body is built once and reused on every click; both labels wrap inside the
		// 800-pixel default cell width.
		final Table textTable = new Table();
		textTable.pad(45);
		textTable.defaults().space(20).width(800);
		textTable.add(textLabel);
		textTable.row();
		textTable.add(textLabel2);

		PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
		// One vector is reused across clicks; setZero is needed because localToStageCoordinates
		// converts it in place, so a stale value would be shifted again.
		final Vector2 position = new Vector2();
		infoButton.setOnClick(() -> {
			position.setZero();
			infoButton.localToStageCoordinates(position);
			GameUI.get().getRootUI().stageToLocalCoordinates(position);
			// Moves the anchor from the button's bottom-left corner to the middle of its top edge.
			position.x += infoButton.getWidth()/2;
			position.y += infoButton.getHeight();


			// Half the width by which the dialog exceeds the fancy title, passed negated; e.g. a
			// 1300-wide dialog and a 744-wide title give 278, applied as -278.
			float xOffset = (dialog.getWidth() - fancyTitleWidget.getPrefWidth())/2;
			ToastSystem.getInstance().setXOffsetOverride(-xOffset);
			ToastSystem.getInstance().showToast(position, infoButton, 20, textTable, ToastSystem.Axis.VERTICAL);
		});
		return infoButton;
	}


	@Override
	protected void constructContent (Table table) {

		// act calls updateTimer every frame, which rewrites this label with the formatted
		// accumulated time.
		timerLabel = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.TIME_N.getKey());

		Table timerContainer = new Table();
		timerContainer.setBackground(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
		timerContainer.add(timerLabel).padBottom(41);

		// constructRewardsSegment creates rewardsContainer, which setData clears and fills.
		Table rewardsSegment = constructRewardsSegment();

		Table buttonSegment = constructButtonsSegment();

		table.add(timerContainer).size(704, 90).padBottom(41);
		table.row();
		table.add(rewardsSegment).size(1168, 900).pad(28, 56, 28, 56);
		table.row();

		table.add(buttonSegment).padBottom(49);

	}

	private Table constructRewardsSegment () {
		rewardsContainer = new WidgetsContainer<>(189, 5, 38);
		CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(rewardsContainer);

		Table rewardsSegment = new Table();
		rewardsSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c9b9ad")));
		rewardsSegment.add(scrollPane).grow().pad(48, 35, 0, 35);
		return rewardsSegment;
	}

	private Table constructButtonsSegment () {

		rvClaimButton = JuicyCostButton.makeAboveText(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_22, GameFont.STROKED_24, I18NKeys.CLAIM_PLUS_HOURS.getKey());

		rvClaimButton.setShowRwLimitLabel(true);

		LiveFightGameData config = LiveFightSystem.getConfig();
		Cost claimCost = config.getAfkRvClaimCost();
		int extraHours = config.getAfkRvIncreaseHours();
		LFAfkManager afkManager = LiveFightSystem.get().getAfkManager();
		rvClaimButton.setCost(claimCost);
		rvClaimButton.getAdditionalTextLabel().format(extraHours);
		// Charges claimCost through SaveData under the "lf_afk_extra_claim" tag and closes the
		// dialog; the hasAnyRolls guard turns a click into a no-op when nothing can be claimed.
		rvClaimButton.setOnClick(() -> {
			if (!afkManager.hasAnyRolls()) {
				return;
			}
			SaveData saveData = API.get(SaveData.class);
			saveData.performTransaction(claimCost, "lf_afk_extra_claim");
			super.hide();
		});
		regularClaimButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_24, I18NKeys.CLAIM_CAMEL.getKey());
		// Claims through the AFK manager and closes; it uses the same no-op guard as the other
		// button.
		regularClaimButton.setOnClick(() -> {
			if (!afkManager.hasAnyRolls()) {
				return;
			}
			LiveFightSystem.get().getAfkManager().claim();
			super.hide();
		});

		Table buttonsTable = new Table();
		buttonsTable.defaults().space(145);
		buttonsTable.add(rvClaimButton).expandX().size(360, 198);
		buttonsTable.add(regularClaimButton).expandX().size(360, 198);

		return buttonsTable;
	}

	public void setData () {
		// Builds the payload from the current accumulated AFK seconds and renders it.
		setData(LiveFightSystem.get().getAfkManager().constructPayload(LFAfkManager.getAccumulatedSeconds()));
	}

	public void setData (RewardPayload payload) {

		// Pooled widgets are released before the null check, so a null payload leaves the grid
		// empty.
		rewardsContainer.freeChildren();

		if (payload == null) {
			return;
		}

		// Ensure SC and Brave Coin are displayed first if exist
		addPrimaryCurrencyPayload(payload, Currency.SC);
		addPrimaryCurrencyPayload(payload, CustomCurrency.BRAVE_COIN);

		// The remaining rewards keep payload order; e.g. rewards [gem, Brave Coin, SC] render as
		// SC, Brave Coin, gem.
		for (ARewardPayload reward : payload.getRewards()) {
			if (isPrimaryCurrencyPayload(reward)) {
				continue; // avoid duplication
			}
			addPayloadToGrid(reward);
		}

	}

	@Override
	public void show () {
		super.show();
		// Refreshes the buttons at once instead of waiting up to a second for act's periodic
		// check.
		updateButtonsVisualState();
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.AFK_REWARDS.getKey();
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		updateTimer();

		// Button state is polled about once per second, while the timer label is updated every
		// frame.
		buttonStateUpdateTimer += delta;
		if (buttonStateUpdateTimer >= 1f) {
			updateButtonsVisualState();
			buttonStateUpdateTimer = 0f;
		}
	}

	private void updateButtonsVisualState () {
		// Apply disabled state to both buttons based on roll availability
		boolean canClaim = LiveFightSystem.get().getAfkManager().hasAnyRolls();
		regularClaimButton.setVisuallyEnabled(canClaim);
		rvClaimButton.setVisuallyEnabled(canClaim);

		boolean shouldHaveNotification = LFAfkManager.getAccumulatedSeconds() > CLAIM_NOTIFICATION_THRESHOLD_SECONDS;
		if (shouldHaveNotification != claimButtonNotificationVisible) {
			regularClaimButton.showNotification(shouldHaveNotification);
			claimButtonNotificationVisible = shouldHaveNotification;
		}
	}

	private void updateTimer () {
		long accumulatedSeconds = LFAfkManager.getAccumulatedSeconds();
		// Seconds are scaled to milliseconds for the formatter, e.g. 3725 s becomes 3725000.
		timerLabel.format(CustomDateFormatter.regularTimeFormat(accumulatedSeconds * 1000L));
	}

	/**
	 * Scans rewards in order and adds at most one payload of the given currency; nothing is added
	 * if none matches.
	 */
	private void addPrimaryCurrencyPayload (RewardPayload payload, ICurrency currencyType) {
		for (ARewardPayload reward : payload.getRewards()) {
			if (reward instanceof CurrencyPayload currencyPayload) {
				if (currencyPayload.getType() == currencyType) {
					addPayloadToGrid(reward);
					break; // only the first match is added
				}
			}
		}
	}

	private void addPayloadToGrid (ARewardPayload payload) {
		ARewardWidget<?> widget = ARewardWidget.obtain(payload);
		rewardsContainer.add(widget);
	}

	/**
	 * True for any currency payload of SC or Brave Coin; the main loop in setData skips these
	 * because they were already placed first.
	 */
	private boolean isPrimaryCurrencyPayload (ARewardPayload payload) {
		if (!(payload instanceof CurrencyPayload)) return false;
		var currencyPayload = (CurrencyPayload) payload;
		return currencyPayload.getType() == Currency.SC || currencyPayload.getType() == CustomCurrency.BRAVE_COIN;
	}
}
