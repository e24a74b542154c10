/*
 * Opens the arena through the parent, then the rewards dialog, and switches it to the daily tab by
 * running that tab's click handler.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.arena.ArenaRewardsDialog;

public class ArenaLeaderboardDailyNavigator extends ArenaNavigator {
    @Override
    public void navigate() {
        super.navigate();
        ArenaRewardsDialog rewardsExplanationDialog = GameUI.showDialog(ArenaRewardsDialog.class);
        rewardsExplanationDialog.getDailyRewardsTab().getOnClick().run();
    }
}
