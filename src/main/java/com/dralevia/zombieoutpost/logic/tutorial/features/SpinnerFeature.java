/*
 * Shows the spinner button in the base layout's icon list only once the saved global level reaches
 * 3. initState sets ACTIVE or LOCKED from PlayerData. onLock removes the button from its list and
 * onActivate adds it back. A navigation handler calls activate() when a player at exactly that
 * level lands on the HOME state.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class SpinnerFeature extends AbstractFeature {

	public static final int GLOBAL_LEVEL = 3;

	@Override
	protected void initState () {
		PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel >= GLOBAL_LEVEL) {
			setState(TutorialFeatureManager.FeatureState.ACTIVE);
		} else {
			setState(TutorialFeatureManager.FeatureState.LOCKED);
		}
	}

	@Override
	protected void onUnlock () {

	}

	@Override
	protected void onLock () {
		MainUIIconButton spinnerButton = GameUI.get().getBaseUILayout().getSpinnerButton();
		// The button's own list is asked to remove it, so a locked spinner has no entry in that
		// list rather than a locked appearance.
		spinnerButton.getList().removeButton(spinnerButton, false);
	}

	@Override
	protected void onActivate () {
		MainUIIconButton spinnerButton = GameUI.get().getBaseUILayout().getSpinnerButton();
		spinnerButton.getList().addButton(spinnerButton, false);
	}


	@EventHandler
	public void onNavigationComplete (NavigationCompletedEvent navigationCompletedEvent) {
		PlayerData playerData = API.get(SaveData.class).get();
		// Levels above 3 are already ACTIVE from initState, so only the exact level combined with
		// HOME triggers activation here.
		if (playerData.globalLevel == GLOBAL_LEVEL && navigationCompletedEvent.getState() == Navigation.NavigationState.HOME) {
			activate();
		}
	}

	@Override
	protected String getName () {
		return "spinner_feature";
	}

	@Override
	public String getUnlockDescription () {
		return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
	}

}
