/*
 * Takes the player to the current trade and opens the permanent perk dialog. One frame later it
 * pushes every other open dialog behind it, travelling first only when not already in TRADE state.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.PermanentPerksFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.PermanentPerkDialog;

public class VaultNavigator extends ANavigator {
	@Override
	public void navigate () {
		// In TRADE state the dialog opens at once; otherwise travelToCurrentTrade runs with
		// afterNavigate as its callback.
		if (API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE) {
			
			afterNavigate();
		} else {
			GameLogic.travelToCurrentTrade(false, this::afterNavigate);
		}
	}


	private void afterNavigate() {
		DialogManager.show(PermanentPerkDialog.class);
		//one frame later move all dialogs to back but leave vault dialog open
		Gdx.app.postRunnable(this::moveOtherDialogsToBack);
	}

	/**
	 * Calls moveToBack by class for each open dialog that is not a PermanentPerkDialog. Two open
	 * dialogs of the same class therefore cause two calls for that class.
	 */
	private void moveOtherDialogsToBack() {
		Array<ADialog> openDialogs = DialogManager.getOpenDialogs();
		for (int i = 0; i < openDialogs.size; i++) {
			ADialog aDialog = openDialogs.get(i);
			if (aDialog instanceof PermanentPerkDialog) continue;

			DialogManager.moveToBack(aDialog.getClass());

		}
	}


	@Override
	public AbstractFeature getAttachedFeature() {
		// The perk tutorial feature this navigator reports as attached.
		return (AbstractFeature) API.get(TutorialFeatureManager.class).getFeature(PermanentPerksFeature.class);
	}
}
