/*
 * Opens the arena through the parent navigator, then shows the rewards dialog without choosing a
 * tab.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.arena.ArenaRewardsDialog;

public class ArenaLeaderboardSeasonNavigator extends ArenaNavigator {
    @Override
    public void navigate() {
        super.navigate();
        GameUI.showDialog(ArenaRewardsDialog.class);
    }
}
