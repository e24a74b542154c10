/*
 * Shows the fame points page directly, without the parent's navigate, while keeping the rest of
 * ArenaNavigator.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.FamePointsPage;

public class FamePointsNavigator extends ArenaNavigator {
    @Override
    public void navigate() {
        GameUI.showPage(FamePointsPage.class);
    }
}
