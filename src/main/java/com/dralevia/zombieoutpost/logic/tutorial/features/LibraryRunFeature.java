/*
 * Gates the library run row on the mission modes page behind the saved global level. initState
 * reads globalLevel from SaveData and picks ACTIVE at or above the threshold and LOCKED below it.
 * Locking marks the row locked and passes the required level to its unlock layer, while activating
 * marks it unlocked. After start-up, activation comes only from finishing navigation to HOME while
 * the saved level equals the threshold exactly.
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
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class LibraryRunFeature extends AbstractFeature {

    /**
     * Required global level. It is inclusive in initState (9 and above start ACTIVE) but matched
     * exactly in the navigation handler.
     */
    public static final int GLOBAL_LEVEL = 9;

    @Override
    protected void initState() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if(globalLevel >= GLOBAL_LEVEL) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onLock() {
        MissionModesPage.LibraryRunMissionsRowWidget libraryRunMissionsRowWidget = PageManager.get(MissionModesPage.class).getLibraryRunMissionsRowWidget();
        libraryRunMissionsRowWidget.setLocked();

        // Runs after setLocked, so the locked row is given the same threshold that
        // getUnlockDescription uses.
        libraryRunMissionsRowWidget.setUnlockLayerDataByGlobalLevel(GLOBAL_LEVEL);
    }

    @Override
    protected void onUnlock() {
        // nothing needs to be done
    }

    @Override
    protected void onActivate() {
        MissionModesPage.LibraryRunMissionsRowWidget libraryRunMissionsRowWidget = PageManager.get(MissionModesPage.class).getLibraryRunMissionsRowWidget();
        libraryRunMissionsRowWidget.setUnlocked();
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if(globalLevel == GLOBAL_LEVEL) {
            if(event.getState() == Navigation.NavigationState.HOME) {
                activate();
            }
        }
    }

    @Override
    protected String getName() {
        return "library_run_feature";
    }

    @Override
    public String getUnlockDescription() {
        // Uses the same constant, so the text and the check stay in step.
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
    }
}
