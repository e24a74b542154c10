/*
 * Locks or unlocks the missions button in the base UI bottom panel according to live-fight global
 * encounter progress. initState picks ACTIVE at or above the threshold and LOCKED below it. When
 * locked, the button is given a text built from the threshold, and activating unlocks it. The
 * three live-fight change handlers re-check progress and only ever activate.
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
import com.dralevia.zombieoutpost.ui.GameUI;

public class MissionsFeature extends AbstractFeature {

    /**
     * Inclusive threshold: index 15 or more counts as reached, and 14 does not. It also feeds both
     * the button's lock text and the unlock description.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 15;

    @Override
    protected void initState() {
        if(hasRequiredEncounterProgress()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        // The lock text comes from LiveFightSystem.buildEncounterUnlockText, while
        // getUnlockDescription uses FeatureUnlockUtils.buildEncounterUnlockText. Both are given
        // the same index.
        GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton().lockByText(LiveFightSystem.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX));
    }

    @Override
    protected void onUnlock() {
        // nothing to do
    }

    @Override
    protected void onActivate() {
        // Reverses onLock by clearing the text-based lock on the same bottom-panel button.
        GameUI.get().getBaseUILayout().getBottomPanel().getMissionsButton().unlock();
    }

    /**
     * Each of these changes can move the index past 15. No state check is made, so activate
     * repeats on later changes once the threshold is met.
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
        return "missions_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
