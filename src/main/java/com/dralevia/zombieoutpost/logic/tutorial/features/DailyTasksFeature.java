/*
 * Shows or hides the daily quest button in its base-layout button list based on the saved global
 * level, with the threshold at 5. initState picks ACTIVE for level 5 or more and LOCKED otherwise.
 * onLock removes the button from its owning list, and onActivate adds it back. Finishing
 * navigation to HOME at exactly level 5 calls activate.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class DailyTasksFeature extends AbstractFeature {

    /**
     * Worked example: a player at level 4 starts LOCKED, while one at level 5 or above starts
     * ACTIVE.
     */
    public static final int GLOBAL_LEVEL = 5;

    @Override
    protected String getName() {
        return "daily_tasks_feature";
    }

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
        MainUIIconButton dailyQuestButton = GameUI.get().getBaseUILayout().getDailyQuestButton();
        // The button is removed through its own list, the same one that onActivate adds it back
        // to, with false passed both times.
        dailyQuestButton.getList().removeButton(dailyQuestButton, false);
    }

    @Override
    protected void onActivate() {
        MainUIIconButton dailyQuestButton = GameUI.get().getBaseUILayout().getDailyQuestButton();
        dailyQuestButton.getList().addButton(dailyQuestButton, false);
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        // Only the exact threshold level counts, so reaching level 5 takes effect on the next
        // arrival at HOME rather than immediately.
        if (API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (event.getState() == Navigation.NavigationState.HOME) {
                activate();
            }
        }
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
