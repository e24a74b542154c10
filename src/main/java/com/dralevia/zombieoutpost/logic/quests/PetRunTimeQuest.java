/*
 * Time-limited quest that counts pet run fights. Each won fight and each sweep adds one to
 * progress. Navigation first closes the daily quest dialog through TimeQuest, then opens the pet
 * run page.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightSweepEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightWinEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.petrun.PetRunPage;

public class PetRunTimeQuest extends TimeQuest {
    @Override
    public CharSequence getDescription() {
        String key = I18NKeys.QUEST_N_PET_RUN.getKey();
        return API.get(Localization.class).format(key, getRequiredProgress());
    }

    @EventHandler
    public void onWin(PetRunFightWinEvent event) {
        // A win and a sweep count the same. TimeQuest caps the running total at the target and
        // completes the quest when the target is reached.
        setQuestProgress(getQuestProgress() + 1);
    }

    @EventHandler
    public void onSweep(PetRunFightSweepEvent event) {
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public void navigateToQuestSource() {
        super.navigateToQuestSource();
        PageManager.show(PetRunPage.class);
    }
}
