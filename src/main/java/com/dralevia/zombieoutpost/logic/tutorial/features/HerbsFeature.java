/*
 * Locks or unlocks the herbs row on the profit-modes page according to the saved global level,
 * with a threshold of 13. initState sets ACTIVE or LOCKED, and a HOME navigation at exactly level
 * 13 calls activate. onUnlock is empty, so the row changes only on lock and activation.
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
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;

public class HerbsFeature extends AbstractFeature {

    public static final int GLOBAL_LEVEL = 13;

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
        // setLocked runs first, and then the threshold is handed to the row's unlock layer, so the
        // locked row carries the level GLOBAL_LEVEL. onActivate only calls setUnlocked.
        final ProfitModesPage.HerbsRowWidget herbsRowWidget = PageManager.get(ProfitModesPage.class).getHerbsRowWidget();

        herbsRowWidget.setLocked();
        herbsRowWidget.setUnlockLayerDataByGlobalLevel(GLOBAL_LEVEL);
    }

    @Override
    protected void onActivate() {
        PageManager.get(ProfitModesPage.class).getHerbsRowWidget().setUnlocked();
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        // Exact match on 13: a player at level 12 or 14 arriving home does nothing here. Level 14
        // and above rely on initState's >= check instead.
        if (API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (event.getState() == Navigation.NavigationState.HOME) {
                activate();
            }
        }
    }

    @Override
    protected String getName() {
        return "herbs_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
