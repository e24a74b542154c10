/*
 * Opens the event dialog for a rush whose view id starts with "uc-". It makes sure the home world
 * is showing and opens the rush list dialog. On a later frame it opens the dialog of the first
 * active quest rush with that prefix. If travel is needed, the same follow-up runs as the travel
 * callback.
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
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;

public class UCRushNavigator extends ANavigator {

	/**
	 * Rush models whose view id begins with this prefix are the ones this navigator targets;
	 * String.startsWith makes the match case-sensitive.
	 */
	private static final String UC_RUSH_PREFIX = "uc-";

	@Override
	public void navigate () {
		// When already home no travel happens; otherwise travelToHomeWorld gets afterNavigate as
		// the callback to run after travel.
		if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
			afterNavigate();
			return;
		}

		GameLogic.travelToHomeWorld(this::afterNavigate);
	}
	
	private void afterNavigate () {
		DialogManager.show(RushListDialog.class);
		// postRunnable defers the rush's own dialog to a later frame, so it is opened after the
		// list dialog has been shown, not inside this call.
		Gdx.app.postRunnable(this::tryOpeningUcRushDialog);
	}


	private void tryOpeningUcRushDialog() {
		GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
		Array<QuestRushController> controllersByClass = globalRushSystem.getControllersByClass(QuestRushController.class);

		// With no quest rush controllers there is nothing more to open, and only the list dialog
		// remains.
		if (controllersByClass.isEmpty()) {
			return;
		}

		// Passing true limits the search to ACTIVE models, so a uc- rush in any other status
		// leaves only the list dialog showing.
		QuestRushController ucRushController = findUcRushController(controllersByClass, true);
		if (ucRushController == null) {
			return;
		}

		ucRushController.openDialog();
	}

	/**
	 * Linear scan that returns the first controller, in array order, that passes every check, or
	 * null if none does. Null controllers, models and view ids are skipped. For example, with
	 * onlyActive true, a model with view id "uc-x" that is not ACTIVE is passed over and the scan
	 * goes on.
	 */
	private QuestRushController findUcRushController(Array<QuestRushController> controllersByClass, boolean onlyActive) {
		for (int i = 0; i < controllersByClass.size; i++) {
			QuestRushController controller = controllersByClass.get(i);
			if (controller == null) continue;

			ARushModel model = controller.getModel();
			if (model == null) continue;

			String viewId = model.getViewId();
			if (viewId == null || !viewId.startsWith(UC_RUSH_PREFIX)) continue;
			if (onlyActive && model.getStatus() != ARushModel.Status.ACTIVE) continue;

			return controller;
		}
		return null;
	}

	@Override
	public AbstractFeature getAttachedFeature () {
		return API.get(TutorialFeatureManager.class).getFeature(RushEventFeature.class);
	}
}
