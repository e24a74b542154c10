/*
 * Builds a rounded panel with an icon, a localized "x2 total profit" description and a boost
 * button, and shows a countdown under the description while the timer stored under
 * RW_PROFIT_BOOSTER_TIMER_KEY has time left. Each act call reads the remaining seconds from
 * TimerManager, attaches or detaches the timer row and refreshes its text. reevaluate updates the
 * button and then does the same show-or-hide check, posted to the application thread. When the
 * timer goes from positive on one frame to zero on the next, the button's notification provider is
 * asked to update its state.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTotalProfitBoostButton;

/**
 * TotalProfitAdBoosterWidget is an UI element which shows the boost
 * multiplier applied to the total profit,
 * the remaining boost time
 * and a button to trigger the boost.
 */
public class TotalProfitAdBoosterWidget extends Table implements EventListener {

	/**
	 * TimerManager key read by both act and reevaluateTimerLabel.
	 */
	public static final String RW_PROFIT_BOOSTER_TIMER_KEY = "rw-profit-booster";
	/**
	 * Built once and then moved into or out of boosterDescriptionWrapper; hasParent tells whether
	 * it is currently shown.
	 */
	private final Table timerLabelWrapper;
	private Table boosterDescriptionWrapper;
	private ILabel timerLabel;
	/**
	 * Reading from the previous act call, compared with the new reading to detect the frame on
	 * which the boost expires.
	 */
	private float secondsRemaining;
	private JuicyTotalProfitBoostButton boostButton;

	public TotalProfitAdBoosterWidget() {
		this.setBackground(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));


		// Built but not attached here; showTimerLabel places it under the description only while
		// time remains.
		timerLabelWrapper = constructTimerLabelWrapper();
		add(constructContent()).grow();
	}

	private Table constructTimerLabelWrapper(){
		timerLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffbb4b"));

		Image icon = new Image(Resources.getDrawable("ui-time-icon"));
		icon.setScaling(Scaling.fit);

		Table wrapper = new Table();
		wrapper.add(icon).size(75);
		wrapper.add(timerLabel).padBottom(10);

		return wrapper;
	}

	private Table constructContent() {

		Image icon = new Image(Resources.getDrawable("ui-total-profit-watch-ad-icon"));
		icon.setScaling(Scaling.fit);

		ILabel description = Labels.make(GameFont.STROKED_28, I18NKeys.AD_BOOST_X_N_TO_TOTAL_PROFIT.getKey());
		// Fills the localized text with a fixed multiplier of 2, not a value read from the
		// booster.
		description.format(2);
		description.setAlignment(Align.center);
		// Kept as a field so the timer row can be appended as a second row beneath the description
		// text.
		boosterDescriptionWrapper = new Table();
		boosterDescriptionWrapper.add(description);

		boostButton = new JuicyTotalProfitBoostButton();

		Table container = new Table();
		container.pad(24,50,20,58);
		container.defaults().expand();

		// The negative top padding pulls the icon 58 units above the container's padded top edge.
		container.add(icon).size(245, 243).padTop(-58).left();
		container.add(boosterDescriptionWrapper);
		container.add(boostButton).size(378, 191).right();

		return container;
	}

	public void reevaluate() {
		boostButton.reevaluate();
		reevaluateTimerLabel();
	}

	/**
	 * The remaining time is read on the calling thread, but attaching or detaching the row is
	 * posted to run later on the application thread.
	 */
	protected void reevaluateTimerLabel(){
		TimerManager timerManager = API.get(TimerManager.class);
		// This local shadows the field, so act's expiry detection is not affected by this call.
		float secondsRemaining = timerManager.getSecondsRemaining(RW_PROFIT_BOOSTER_TIMER_KEY);
		Gdx.app.postRunnable(() -> {
			if(secondsRemaining > 0){
				showTimerLabel();
			} else {
				hideTimerLabel();
			}
		});
	}

	private void showTimerLabel() {
		// Makes the per-frame call a no-op once shown; without it every frame would open another
		// empty row.
		if(timerLabelWrapper.hasParent()) return;

		boosterDescriptionWrapper
			.row();
		boosterDescriptionWrapper
			.add(timerLabelWrapper);
	}

	private void hideTimerLabel() {
		if(timerLabelWrapper.hasParent()){
			timerLabelWrapper.remove();

			// Asks the description and its ancestors to lay out again so the panel shrinks back
			// after the row is gone.
			boosterDescriptionWrapper.invalidateHierarchy();
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		TimerManager timerManager = API.get(TimerManager.class);

		// Holds only on the frame where the previous reading was positive and the current one is
		// exactly zero, so the notification is refreshed once per expiry.
		if(secondsRemaining > 0 && timerManager.getSecondsRemaining(RW_PROFIT_BOOSTER_TIMER_KEY) == 0){
			NotificationsManager.updateNotificationState(boostButton.getNotificationProviderClass());
		}

		secondsRemaining = timerManager.getSecondsRemaining(RW_PROFIT_BOOSTER_TIMER_KEY);

		if(secondsRemaining > 0){
			showTimerLabel();

			// The cast truncates, so 59.7 seconds is shown as 59.
			timerLabel.setText(MiscUtils.formatSeconds((int) secondsRemaining));
		} else {
			hideTimerLabel();
		}
	}
}
