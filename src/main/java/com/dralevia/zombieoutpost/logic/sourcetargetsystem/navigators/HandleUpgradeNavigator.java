/*
 * Brings the player home, opens the looting page, and shows the shovel upgrade dialog with its
 * handle upgrade tab selected. canNavigate allows this only once skins are unlocked, and no
 * tutorial feature is attached.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.ShovelUpgradeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class HandleUpgradeNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            // Away from home, the page and dialog open only from the travel callback, after
            // arrival.
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // Let's open the looting page
        PageManager.show(LootingPage.class);

        // And open the shovel upgrade dialog to the handle upgrade tab
        ShovelUpgradeDialog dialog = DialogManager.get(ShovelUpgradeDialog.class);
        // The tab is chosen before show, so the dialog appears already on the handle upgrade tab.
        dialog.selectHandleUpgradeTab();
        DialogManager.show(dialog);
    }

    @Override
    public boolean canNavigate() {
        return SkinManager.areSkinsUnlocked();
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return null;
    }
}
