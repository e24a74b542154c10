/*
 * Plays the landfill_1 conversation when navigation finishes in the trade state at global level 1,
 * then sets step 1, the complete step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class LandfillConversationTutorial extends AbstractTutorial {

	@EventHandler
	public void onNavigationComplete(NavigationCompletedEvent event) {
		SaveData saveData = API.get(SaveData.class);
		PlayerData pd = saveData.get();

		// Only global level 1 qualifies; navigation into any state other than trade is ignored
		// below.
		if(pd.globalLevel != 1) return;

		if(event.getState() == Navigation.NavigationState.TRADE) {

			// run hard-coded landfil conversation
			ConversationScreen.play("landfill_1");
			// Step 1 is set right after playback starts, without waiting for the conversation to
			// end.
			setStep(1);
		}

	}

	@Override
	protected String getName() {
		return "landfill_conversation_tutorial";
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		return 1;
	}
}
