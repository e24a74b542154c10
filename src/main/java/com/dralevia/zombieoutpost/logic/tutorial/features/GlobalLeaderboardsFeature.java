/*
 * Shows the leaderboard button in the main UI button list from global level 1 and removes it while
 * locked. initState sets ACTIVE or LOCKED from the saved global level with a >= check.
 * onNavigationComplete activates the feature when the player arrives HOME at exactly that level.
 * onUnlock is empty, so only the LOCKED and ACTIVE hooks affect the button.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class GlobalLeaderboardsFeature extends AbstractFeature {

    public static final int GLOBAL_LEVEL = 1;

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
        final MainUIIconButton leaderboardButton = GameUI.get().getBaseUILayout().getLeaderboardButton();
        leaderboardButton.getList().removeButton(leaderboardButton, false);
    }

    @Override
    protected void onActivate() {
        final MainUIIconButton leaderboardButton = GameUI.get().getBaseUILayout().getLeaderboardButton();
        leaderboardButton.getList().addButton(leaderboardButton, false);
    }

    /**
     * Equality, not >=: only a saved global level of exactly 1 combined with a HOME navigation
     * triggers activate(). Higher levels rely on initState's >= check at setup.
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
        return "global_leaderboards_feature";
    }

    @Override
    public String getUnlockDescription() {
        return "";
    }
}
