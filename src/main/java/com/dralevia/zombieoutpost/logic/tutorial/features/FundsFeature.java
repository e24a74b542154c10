/*
 * Adds the funds button to the main UI and initialises FundsManager once the saved global level
 * reaches 2, and removes the button while locked. initState reads the saved global level with a >=
 * check and sets ACTIVE or LOCKED. Later activation comes from navigation events. onActivate adds
 * the button before calling FundsManager.init, and onUnlock is empty.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class FundsFeature extends AbstractFeature {

    public static final int GLOBAL_LEVEL = 2;

    @Override
    protected void initState() {
        if (API.get(SaveData.class).get().globalLevel >= GLOBAL_LEVEL) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onUnlock() {

    }

    @Override
    protected void onLock() {
        final MainUIIconButton fundsButton = GameUI.get().getBaseUILayout().getFundsButton();
        fundsButton.getList().removeButton(fundsButton, false);
    }

    @Override
    protected void onActivate() {
        final MainUIIconButton fundsButton = GameUI.get().getBaseUILayout().getFundsButton();
        fundsButton.getList().addButton(fundsButton, false);

        API.get(FundsManager.class).init();
    }

    /**
     * Fires only when the saved global level equals GLOBAL_LEVEL exactly and the navigation ended
     * at HOME. Level 2 arriving home activates. Level 3 does nothing here and relies on
     * initState's >= check instead. Level 2 reaching any other navigation state waits for a later
     * home navigation.
     */
    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (event.getState() == Navigation.NavigationState.HOME) {
                activate();
            }
        }
    }

    @Override
    protected String getName() {
        return "funds_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
