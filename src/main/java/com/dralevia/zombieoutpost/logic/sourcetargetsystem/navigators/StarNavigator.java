/*
 * Steers the player toward the go-to-work button, and what it does depends on the current
 * navigation state. From the ASM state it travels to the home world and highlights the button on
 * arrival; this navigator has no attached tutorial feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;

public class StarNavigator extends ANavigator {

    @Override
    public void navigate() {

        Navigation.NavigationState state = API.get(Navigation.class).getState();

        // TRADE only closes the open page; ASM travels home and highlights on arrival; HOME
        // highlights at once; any other state does nothing.
        switch (state) {
            case TRADE:
                PageManager.close();
                break;
            case HOME: case ASM:
                if (state == Navigation.NavigationState.ASM) {
                    GameLogic.travelToHomeWorld(this::highlightGoToButton);
                } else {
                    highlightGoToButton();
                }
                break;
            default:
                break;
        }
    }

    private void highlightGoToButton() {
        // Switches to the main view before the button is highlighted.
        GameUI.getCurrentMainUILayout().setMainView();
        GameUI.get().getBaseUILayout().getMainLayout().getGoToWorkButton().highlight();
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return null;
    }
}
