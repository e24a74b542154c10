/*
 * Locks the endless graveyard row on the mission modes page until the global live-fight encounter
 * index reaches 15. initState picks ACTIVE or LOCKED from that index. onLock marks the row locked
 * and fills its unlock layer from the same index, and onActivate marks it unlocked. Each of the
 * three live-fight change events rechecks the threshold and calls activate when it is met.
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

public class EndlessGraveyardFeature extends AbstractFeature {

    /**
     * The threshold is inclusive: index 15 unlocks the row, while 14 keeps it locked.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 15;

    @Override
    protected String getName() {
        return "endless_graveyard_feature";
    }

    @Override
    protected void initState() {
        if (hasRequiredEncounterProgress()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onUnlock() {
    }

    @Override
    protected void onLock() {
        MissionModesPage.EndlessGraveyardMissionsRowWidget endlessGraveyardMissionsRowWidget = PageManager.get(MissionModesPage.class).getEndlessGraveyardMissionsRowWidget();
        // The row is first set locked and then given the encounter index that its unlock layer
        // describes.
        endlessGraveyardMissionsRowWidget.setLocked();
        endlessGraveyardMissionsRowWidget.setUnlockLayerDataByEncounter(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }

    @Override
    protected void onActivate() {
        PageManager.get(MissionModesPage.class).getEndlessGraveyardMissionsRowWidget().setUnlocked();
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // These handlers do not check the current state, so activate is called on every change
        // once the index is at 15 or more.
        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
