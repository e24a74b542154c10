/*
 * Lists fame point quests in a tasks dialog, rebuilding one FamePointQuestRow per quest from the
 * FamePointsSystem each time the dialog is shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.arena.FamePointsSystem;
import com.dralevia.zombieoutpost.logic.quests.FamePointQuest;
import com.dralevia.zombieoutpost.ui.dialogs.ATasksDialog;
import com.dralevia.zombieoutpost.ui.widgets.quests.FamePointQuestRow;

public class FamePointTasksDialog extends ATasksDialog {

    public FamePointTasksDialog() {
       initDialogBorder();
    }

    private void displayQuests() {
        // Clearing first keeps repeated shows from stacking duplicate rows for the same quests.
        questsContent.clearChildren();
        FamePointsSystem famePointsSystem = API.get(FamePointsSystem.class);
        Array<FamePointQuest> quests = famePointsSystem.getQuests();

        for(FamePointQuest quest : quests)  {
            FamePointQuestRow famePointQuestRow = new FamePointQuestRow(quest);
            questsContent.add(famePointQuestRow);
            questsContent.row();
        }
    }

    @Override
    public void show() {
        // Rows are rebuilt after the base show, so they reflect the quest list as it stands at
        // each opening.
        super.show();
        displayQuests();
    }
}
