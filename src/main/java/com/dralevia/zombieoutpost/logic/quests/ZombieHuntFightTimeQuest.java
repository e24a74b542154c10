/*
 * Time-limited quest that counts zombie hunt fights, where a win and a sweep each add one.
 * Navigation first closes the daily quest dialog through TimeQuest, then opens the zombie hunt
 * page.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.ZombieHuntFightWinEvent;
import com.dralevia.zombieoutpost.events.ZombieHuntSweepEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntPage;

public class ZombieHuntFightTimeQuest extends TimeQuest {
    @Override
    public CharSequence getDescription() {
        String key = I18NKeys.QUEST_PLAY_N_ZOMBIE_HUNT.getKey();
        return API.get(Localization.class).format(key, getRequiredProgress());
    }

    @EventHandler
    public void onZombieHuntFightWinEvent(ZombieHuntFightWinEvent event) {
        // Each call adds exactly one, whatever the event carries. TimeQuest caps progress at the
        // target and completes the quest there.
        setQuestProgress(getQuestProgress() + 1);
    }

    @EventHandler
    public void onZombieHuntSweepEvent(ZombieHuntSweepEvent event) {
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public void navigateToQuestSource() {
        super.navigateToQuestSource();
        PageManager.show(ZombieHuntPage.class);
    }
}
