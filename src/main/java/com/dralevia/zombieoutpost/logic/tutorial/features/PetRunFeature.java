/*
 * Gates the pet run row on the mission modes page behind live-fight global encounter progress.
 * initState chooses ACTIVE when the global encounter index is 18 or above and LOCKED below that.
 * Locking marks the row locked and hands its unlock layer the encounter index, while activating
 * marks it unlocked. The three live-fight change handlers re-check progress and only activate, so
 * no handler here returns the row to locked.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.modes.MissionModesPage;

public class PetRunFeature extends AbstractFeature {

    /**
     * Inclusive threshold: index 18 activates the feature and 17 leaves it locked. It is shared
     * with the row's unlock layer and the unlock description.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 18;

    @Override
    protected void initState() {
        if(hasRequiredEncounterProgress()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    /**
     * The single comparison used by initState and all three handlers.
     */
    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        MissionModesPage.PetRunMissionsRowWidget petRunMissionsRowWidget = PageManager.get(MissionModesPage.class).getPetRunMissionsRowWidget();
        petRunMissionsRowWidget.setLocked();

        // Runs after setLocked, so the locked row receives the same encounter index that the
        // description is built from.
        petRunMissionsRowWidget.setUnlockLayerDataByEncounter(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }

    @Override
    protected void onUnlock() {
        // nothing needs to be done
    }

    @Override
    protected void onActivate() {
        MissionModesPage.PetRunMissionsRowWidget petRunMissionsRowWidget = PageManager.get(MissionModesPage.class).getPetRunMissionsRowWidget();
        petRunMissionsRowWidget.setUnlocked();
    }

    /**
     * Any of the three live-fight changes can push the index to 18. There is no state guard, so
     * activate is called on every later change once the threshold is met.
     */
    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        if(hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if(hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if(hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @Override
    protected String getName() {
        return "pet_run_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
