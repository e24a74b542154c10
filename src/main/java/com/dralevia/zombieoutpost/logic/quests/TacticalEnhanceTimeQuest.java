/*
 * Time-limited quest that counts tactical enhancements, adding one per TacticalEnhancedEvent
 * regardless of what the event carries.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.tacticals.TacticalsPage;

public class TacticalEnhanceTimeQuest extends TimeQuest {
	@Override
	public CharSequence getDescription() {
		String key = I18NKeys.QUEST_ENHANCE_N_TACTICAL.getKey();
		return API.get(Localization.class).format(key, getRequiredProgress());
	}

	@EventHandler
	public void onTacticalEnhanced(TacticalEnhancedEvent event) {
		setQuestProgress(getQuestProgress() + 1);
	}

	@Override
	public void navigateToQuestSource() {
		super.navigateToQuestSource();
		// The main layout's fight button click action runs first, so the following page or dialog
		// is shown after the same steps a tap on that button performs.
		GameUI.get().getBaseUILayout().getMainLayout().getFightButton().getOnClick().run();

		// A player who already has a tactical goes to the tacticals page. Before the first
		// tactical is obtained, the draw dialog is shown instead.
		if(TacticalsManager.isFirstTacticalObtained()) {
			PageManager.show(TacticalsPage.class);
		} else {
			DialogManager.show(TacticalDrawDialog.class);
		}
	}
}
