/*
 * Gates the books row on ProfitModesPage behind global level 9. The state is first set to LOCKED
 * below that level and ACTIVE at or above it. Locking marks the row locked and gives it the
 * required level for its hint; activating marks it unlocked. After the initial state is set, only
 * a HOME navigation while the player is at exactly level 9 activates it.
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

public class BooksFeature extends AbstractFeature {

    public static final int GLOBAL_LEVEL = 9;

    @Override
    protected void initState() {
        if (API.get(SaveData.class).get().globalLevel < GLOBAL_LEVEL) {
            this.setState(TutorialFeatureManager.FeatureState.LOCKED);
        } else {
            this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
        }
    }

    @Override
    protected void onLock() {
        ProfitModesPage.BooksRowWidget booksRowWidget = PageManager.get(ProfitModesPage.class).getBooksRowWidget();
        booksRowWidget.setLocked();
        // The row receives the level number so it can show its own requirement.
        booksRowWidget.setUnlockLayerDataByGlobalLevel(GLOBAL_LEVEL);
    }

    @Override
    protected void onUnlock() {
        // no code
    }

    @Override
    protected void onActivate() {
        PageManager.get(ProfitModesPage.class).getBooksRowWidget().setUnlocked();
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent navigationCompletedEvent) {
        // Matches level 9 exactly; at any other level, or for any other navigation target, this
        // handler changes nothing.
        if (API.get(SaveData.class).get().globalLevel == GLOBAL_LEVEL) {
            if (navigationCompletedEvent.getState() == Navigation.NavigationState.HOME) {
                this.activate();
            }
        }
    }

    @Override
    protected String getName() {
        return "books_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
