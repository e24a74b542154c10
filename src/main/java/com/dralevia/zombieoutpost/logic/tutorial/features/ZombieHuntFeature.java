/*
 * Locks the zombie hunt row on the mission modes page until global level UNLOCK_LEVEL. A save at
 * or above that level starts ACTIVE; otherwise it starts LOCKED, and the row is marked locked with
 * unlock info for that level. Later activation happens only when navigation reaches HOME with the
 * level exactly equal to UNLOCK_LEVEL.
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

public class ZombieHuntFeature extends AbstractFeature {
    public static final int UNLOCK_LEVEL = 5;

    @Override
    protected void initState() {

        if (API.get(SaveData.class).get().globalLevel >= UNLOCK_LEVEL) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (event.getState() != Navigation.NavigationState.HOME) return;

        SaveData saveData = API.get(SaveData.class);

        // Equality rather than >= means only a player at exactly level 5 activates here. Players
        // above that level already received ACTIVE from initState.
        if (saveData.get().globalLevel == UNLOCK_LEVEL) {
            activate();
        }
    }

    @Override
    protected void onLock() {
        MissionModesPage.ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget = PageManager.get(MissionModesPage.class).getZombieHuntMissionsRowWidget();
        zombieHuntMissionsRowWidget.setLocked();
        // The locked row is given unlock info derived from the same level constant, so the
        // displayed requirement matches the threshold used in initState.
        zombieHuntMissionsRowWidget.setUnlockLayerDataByGlobalLevel(UNLOCK_LEVEL);
    }

    @Override
    protected void onActivate() {
        MissionModesPage.ZombieHuntMissionsRowWidget zombieHuntMissionsRowWidget = PageManager.get(MissionModesPage.class).getZombieHuntMissionsRowWidget();
        zombieHuntMissionsRowWidget.setUnlocked();
    }

    @Override
    protected void onUnlock() {

    }

    @Override
    protected String getName() {
        return "zombie_hunt_feature";
    }

    @Override
    public String getUnlockDescription() {
        // The unlock text uses the same constant as the checks, so the displayed level and the
        // real threshold cannot drift apart.
        return FeatureUnlockUtils.buildGlobalLevelUnlockText(UNLOCK_LEVEL);
    }
}
