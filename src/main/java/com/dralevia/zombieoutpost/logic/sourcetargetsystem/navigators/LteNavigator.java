/*
 * Opens the LTE event by simulating a click on the base layout's open button, travelling home
 * first when the player is in trade. It is tied to the ASM event feature.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.tutorial.features.ASMEventFeature;
import com.dralevia.zombieoutpost.ui.GameUI;

public class LteNavigator extends ANavigator {

    @Override
    public void navigate() {
        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState state = navigation.getState();
        // Only HOME and TRADE are handled; in any other state navigate does nothing, with no
        // travel and no click.
        switch (state) {
            case HOME -> afterNavigate();
            case TRADE -> GameLogic.travelToHomeWorld(() -> afterNavigate());
        }

    }

    private void afterNavigate() {
        // The button's own click handling is reused instead of opening the event directly.
        GameUI.get().getBaseUILayout().getAsmLteOpenButton().triggerClick();
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        return API.get(TutorialFeatureManager.class).getFeature(ASMEventFeature.class);
    }
}
