/*
 * Plays the crashsite_1 conversation when a slot is upgraded in the trade navigation state at
 * global level 5. The upgraded slot must be the first slot of the current level, and its saved
 * level must be exactly 78. When both hold, the conversation starts and the step becomes 1, the
 * value getCompleteStep returns.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class CrashsiteConversationsTutorial extends AbstractTutorial {

	private final int GLOBAL_LEVEL = 5;

	@Override
	protected String getName () {
		return "crashsite_conversations_tutorial";
	}

	@Override
	protected void evaluate () {

	}

	@Override
	protected int getCompleteStep () {
		return 1;
	}

	@EventHandler
	public void onSlotUpgraded (SlotUpgraded event) {
		if (API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE) {

			PlayerData playerData = API.get(SaveData.class).get();
			if (playerData.globalLevel == GLOBAL_LEVEL) {
				GameData gameData = GameData.get();
				String slotName = gameData.getCurrentLevelData().getSlots().get(0);

				// Slots other than the first one in the current level's list never trigger the
				// conversation, even at level 78.
				if (!event.getSlotId().equals(slotName)) {
					// Not first slot.
					return;
				}

				// A missing entry reads as level 0. The test is equality, so the conversation
				// plays only when the saved level is 78 at the moment of this event; a level of 77
				// or 79 does nothing.
				int slotLevel = API.get(SaveData.class).getSlotLevels().get(slotName, 0);
				if (slotLevel == 78) {
					ConversationScreen.play("crashsite_1");
					setStep(1);
				}
			}
		}
	}
}
