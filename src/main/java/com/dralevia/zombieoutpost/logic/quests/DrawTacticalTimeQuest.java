/*
 * Timed quest that counts tactical draws by each finished draw's reported count, describes itself
 * with the target count, and on navigation opens the fight area and then the tactical draw dialog.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.missions.TacticalDrawFinishedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalDrawDialog;

public class DrawTacticalTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        String translation = I18NKeys.QUEST_DRAW_N_TACTICAL.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(translation, getRequiredProgress());
    }

    @EventHandler
    public void onDrawFinishedEvent(TacticalDrawFinishedEvent event) {
        // A multi-draw adds its full count, so drawing 5 at once adds 5.
        this.setQuestProgress(getQuestProgress() + event.getCount());
    }

    @Override
    public void navigateToQuestSource () {
        super.navigateToQuestSource();
        // The fight button's action runs first, then the tactical draw dialog is shown.
        GameUI.get().getBaseUILayout().getMainLayout().getFightButton().getOnClick().run();
        DialogManager.show(TacticalDrawDialog.class);
    }
}
