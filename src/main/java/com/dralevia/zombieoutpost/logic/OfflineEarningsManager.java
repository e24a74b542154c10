/*
 * Decides, when navigation completes or the game resumes, whether to show an offline-earnings
 * dialog for the current screen. Nothing happens until the game UI reports it is initialized. On
 * the trade screen the offline earnings dialog is shown with a minimum elapsed-time threshold
 * picked by the trigger. On the ASM screen its dialog's regular show attempt runs, and other
 * states show nothing. Both show paths are posted to the libGDX application thread.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.ASMLteOfflineEarningsDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.OfflineEarningsDialog;

public class OfflineEarningsManager implements EventListener {
	public OfflineEarningsManager() {
		API.get(EventModule.class).registerEventListener(this);
	}

	@EventHandler
	public void onNav(NavigationCompletedEvent event) {
		checkAndShowOfflineDialogs(TriggerOrigin.NAVIGATION);
	}

	@EventHandler
	public void onResumeEvent(GameResumedEvent event) {
		checkAndShowOfflineDialogs(TriggerOrigin.RESUME);
	}

	private void checkAndShowOfflineDialogs(TriggerOrigin triggerOrigin) {
		GameUI gameUI = API.get(GameUI.class);
		// Events can arrive before the UI exists, and showing a dialog then would have nothing to
		// attach to.
		if(!gameUI.isInitialized()) {
			return;
		}
		Navigation navigation = API.get(Navigation.class);
		Navigation.NavigationState state = navigation.getState();
		if(state == Navigation.NavigationState.TRADE) {
			// Gdx.app.postRunnable runs the lambda on the rendering thread before the next frame,
			// so dialogs are built there and not on the thread that fired the event.
			Gdx.app.postRunnable(() -> {
				showTradeOfflineEarnings(triggerOrigin);
			});
		} else if(state == Navigation.NavigationState.ASM) {
			Gdx.app.postRunnable(() -> {
				DialogManager.get(ASMLteOfflineEarningsDialog.class).tryShowingRegular();
			});
		}

	}

	private void showTradeOfflineEarnings (TriggerOrigin triggerOrigin) {
		OfflineEarningsDialog offlineEarningsDialog = DialogManager.get(OfflineEarningsDialog.class);
		// The threshold is set right before DialogManager.show so the show uses the value for this
		// trigger: 30 seconds after navigating, 300 seconds after a resume.
		switch (triggerOrigin) {
			case NAVIGATION -> offlineEarningsDialog.setMinRequiredPassedTimeInSecondsForShowingDialog(30);
			case RESUME -> offlineEarningsDialog.setMinRequiredPassedTimeInSecondsForShowingDialog(300);
		}
		DialogManager.show(offlineEarningsDialog);
	}

	public enum TriggerOrigin {
		NAVIGATION, RESUME
	}

}
