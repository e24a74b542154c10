/*
 * Plays four conversations while the player's global level is 4. The first plays when navigation
 * reaches the trade state at step 0. The others play when the current level's first slot is
 * upgraded to exactly 25, 70 or 95 while in the trade state. Each one sets the step to its own
 * number, and step 4 completes the tutorial.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

public class RvParkConversationsTutorial extends AbstractTutorial {

    /**
     * Global level that gates both handlers.
     */
    private final int GLOBAL_LEVEL = 4;

    @Override
    protected String getName() {
        return "rv_park_conversations_tutorial";
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        PlayerData playerData = API.get(SaveData.class).get();
        if(playerData.globalLevel != GLOBAL_LEVEL) return;

        // Only the first conversation is played here, so we want to be in step 0.
        if(getStep() != 0) return;

        // Any other navigation state leaves the step at 0, so the first conversation waits for the
        // next navigation into trade.
        if(event.getState() == Navigation.NavigationState.TRADE) {
            ConversationScreen.play("rv_park_1");
            setStep(1);
        }
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        Navigation navigation = API.get(Navigation.class);
        if(navigation.getState() != Navigation.NavigationState.TRADE) return;

        PlayerData playerData = API.get(SaveData.class).get();
        if(playerData.globalLevel != GLOBAL_LEVEL) return;

        // Only the first slot listed in the current level data counts; upgrades to any other slot
        // are ignored.
        String slotId = GameData.get().getCurrentLevelData().getSlots().get(0);
        String currentSlotId = event.getSlotId();
        if(!currentSlotId.equals(slotId)) return;

        SaveData saveData = API.get(SaveData.class);
        // A slot with no saved level reads as 0.
        int slotLevel = saveData.getSlotLevels().get(slotId, 0);
        // Matches are exact and the step is not checked, so an upgrade that jumps from 24 to 26
        // skips the first upgrade conversation, and the step is set from the slot level alone.
        if(slotLevel == 25) {
            ConversationScreen.play("rv_park_2");
            setStep(2);
        }
        else if(slotLevel == 70) {
            ConversationScreen.play("rv_park_3");
            setStep(3);
        }
        else if(slotLevel == 95) {
            ConversationScreen.play("rv_park_4");
            setStep(4);
        }
    }

    @Override
    protected void evaluate() {}

    @Override
    protected int getCompleteStep() {
        return 4;
    }
}
