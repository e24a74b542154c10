/*
 * Timed quest that counts pet draws by the number each finished draw reports, describes itself
 * with the target count, and on navigation opens the fight area and then the pet draw dialog.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.missions.pets.PetDrawFinishedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDrawDialog;

public class DrawPetTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        String translation = I18NKeys.QUEST_DRAW_N_PETS.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(translation, getRequiredProgress());
    }

    @EventHandler
    public void onDrawFinishedEvent(PetDrawFinishedEvent event) {
        // Progress grows by the event's count, so a draw of 10 adds 10 rather than 1.
        this.setQuestProgress(getQuestProgress() + event.getCount());
    }

    @Override
    public void navigateToQuestSource () {
        super.navigateToQuestSource();
        // The fight button's click action runs before the pet draw dialog is shown, so the dialog
        // opens after whatever that action sets up.
        GameUI.get().getBaseUILayout().getMainLayout().getFightButton().getOnClick().run();
        DialogManager.show(PetDrawDialog.class);
    }
}
