/*
 * Plays the last_stand_1 conversation when, in the trade state at global level 6, the current
 * level's first slot is upgraded to exactly level 111, then sets step 1, the complete step.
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

public class LastStandConversationsTutorial extends AbstractTutorial {

	private final int GLOBAL_LEVEL = 6;

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		if(API.get(Navigation.class).getState() != Navigation.NavigationState.TRADE) return;
		SaveData saveData = API.get(SaveData.class);
		PlayerData pd = saveData.get();

		if(pd.globalLevel != GLOBAL_LEVEL) return;

		// The first entry of the current level's slot list is the only slot watched; upgrades of
		// any other slot return early.
		String firstSlotId = GameData.get().getCurrentLevelData().getSlots().get(0);

		if(!event.getSlotId().equals(firstSlotId)) return;

		// A missing saved entry reads as 0, and the exact equality means only the upgrade that
		// lands on 111 triggers the conversation.
		if(API.get(SaveData.class).getSlotLevels().get(firstSlotId, 0) == 111) {
			// If criteria met, invoke:
			ConversationScreen.play("last_stand_1");
			setStep(1);
		}
	}

	@Override
	protected String getName() {
		return "last_stand_conversations_tutorial";
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		return 1;
	}
}
