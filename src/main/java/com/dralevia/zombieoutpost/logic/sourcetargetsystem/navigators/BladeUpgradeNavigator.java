/*
 * After making sure the player is in the home world, shows the looting page and opens the shovel
 * upgrade dialog on its blade upgrade tab. No tutorial feature is attached.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.ShovelUpgradeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class BladeUpgradeNavigator extends ANavigator {
    @Override
    public void navigate() {
        // The branches are ordered opposite to the arena navigators but have the same effect: run
        // now at HOME, otherwise travel first.
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        PageManager.show(LootingPage.class);
        ShovelUpgradeDialog dialog = DialogManager.get(ShovelUpgradeDialog.class);
        // The tab is selected on the dialog instance before it is shown, so it opens on that tab.
        dialog.selectBladeUpgradeTab();
        DialogManager.show(dialog);
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Returns null, meaning no tutorial feature is attached.
        return null;
    }
}
