/*
 * Timed quest for the endless graveyard that adds one per fight win and one per sweep, describes
 * itself with the target count, and opens the graveyard page when the player navigates to its
 * source.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.EndlessGraveyardFightWinEvent;
import com.dralevia.zombieoutpost.events.EndlessGraveyardSweepEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.EndlessGraveyardPage;

public class EndlessGraveyardTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        String translation = I18NKeys.QUEST_N_ENDLESS_GRAVEYARD.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(translation, getRequiredProgress());
    }

    @EventHandler
    public void onWin(EndlessGraveyardFightWinEvent event) {
        // A won fight and a sweep each add exactly one, so three wins and two sweeps give progress
        // 5.
        this.setQuestProgress(getQuestProgress() + 1);
    }

    @EventHandler
    public void onSweep(EndlessGraveyardSweepEvent event) {
        this.setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public void navigateToQuestSource () {
        super.navigateToQuestSource();
        PageManager.show(EndlessGraveyardPage.class);
    }
}
