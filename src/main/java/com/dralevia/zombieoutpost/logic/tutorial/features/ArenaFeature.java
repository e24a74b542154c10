/*
 * Controls the arena row on MissionModesPage according to live-fight progress. The feature starts
 * ACTIVE when the global encounter index is 25 or more and LOCKED otherwise. Locking marks the row
 * locked and gives it the required encounter so it can show its own hint; activating marks it
 * unlocked. Encounter, level and location change events each re-run the check and activate the
 * feature once the threshold is met.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class ArenaFeature extends AbstractFeature {
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 25;

    @Override
    protected void initState() {
        if (hasRequiredEncounterProgress()) {
            this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            this.setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    /**
     * The check is inclusive, so an index of exactly 25 passes.
     */
    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        MissionModesPage.ArenaMissionRowWidget arenaMissionRowWidget = PageManager.get(MissionModesPage.class).getArenaMissionRowWidget();
        arenaMissionRowWidget.setLocked();
        // The row receives the encounter index and describes the requirement itself, while this
        // feature's getUnlockDescription returns an empty string.
        arenaMissionRowWidget.setUnlockLayerDataByEncounter(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }

    @Override
    protected void onUnlock() {
        // no code
    }

    @Override
    protected void onActivate() {
        PageManager.get(MissionModesPage.class).getArenaMissionRowWidget().setUnlocked();
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // This only moves the feature towards ACTIVE; nothing here locks the row again.
        if (hasRequiredEncounterProgress()) {
            this.activate();
        }

    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if (hasRequiredEncounterProgress()) {
            this.activate();
        }

    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if (hasRequiredEncounterProgress()) {
            this.activate();
        }

    }

    @Override
    protected String getName() {
        return "arena-feature";
    }

    @Override
    public String getUnlockDescription() {
        return "";
    }
}
