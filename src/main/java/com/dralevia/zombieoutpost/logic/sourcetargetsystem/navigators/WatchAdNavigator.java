/*
 * Brings the player home and shows the looting page with the LF boost dialog over it.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.LFBoost.LFBoostDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class WatchAdNavigator extends ANavigator {
	@Override
	public void navigate () {
		// At home both are shown immediately; otherwise they are shown in the travel callback.
		if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
			
			afterNavigate();
		} else {
			GameLogic.travelToHomeWorld(this::afterNavigate);
		}
	}

	private void afterNavigate() {
		// No runnable is posted, so page and dialog are shown in the same call.
		PageManager.show(LootingPage.class);
		DialogManager.show(LFBoostDialog.class);
	}


	@Override
	public AbstractFeature getAttachedFeature() {
		// No tutorial feature is tied to this navigator.
		return null;
	}
}
