/*
 * After the player reaches the home world, opens the cosmetics page and switches it to the
 * characters get tab. No tutorial feature is attached.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;

public class CharactersNavigator extends ANavigator {

    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // Uses the page instance that show returns to select the tab straight away, without
        // posting a runnable.
        PageManager.show(CosmeticsPage.class).showCharactersGetTab();
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Returns null, meaning no tutorial feature is attached.
        return null;
    }
}
