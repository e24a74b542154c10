/*
 * Timed quest that adds one per spinner event and opens the spinner page when the player navigates
 * to its source.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.aq.SpinnerEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.SpinnerPage;

public class DrawSpinnerTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        // The key is returned as is, with no count inserted, unlike the formatted descriptions of
        // the other timed quests.
        return I18NKeys.QUEST_DRAW_IN_LUCKY_WHEEL.getKey();
    }

    @EventHandler
    public void onAdRewardGrantedEvent(SpinnerEvent event) {
        this.setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public void navigateToQuestSource () {
        super.navigateToQuestSource();
        PageManager.show(SpinnerPage.class);
    }
}
