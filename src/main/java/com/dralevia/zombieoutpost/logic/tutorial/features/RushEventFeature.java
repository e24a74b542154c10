/*
 * Adds or removes the rush list dialog button in the base UI layout according to live-fight global
 * encounter progress. initState picks ACTIVE at index 34 or above and LOCKED below that. Locking
 * removes the button from its list and activating adds it back, both passing false as the second
 * argument. The three live-fight change handlers re-check progress and only ever activate.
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
import com.dralevia.zombieoutpost.ui.buttons.RushButtonWithTimer;

public class RushEventFeature extends AbstractFeature {

    /**
     * Inclusive threshold: index 34 shows the rush button and 33 keeps it out of the list.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 34;

    @Override
    protected void initState() {
        if(hasRequiredEncounterProgress()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    /**
     * Shared by initState and all three handlers.
     */
    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        RushButtonWithTimer rushButtonWithTimer = GameUI.get().getBaseUILayout().getRushListDialogButton();
        // While locked, the button is removed rather than disabled, so it is absent from its list
        // until the threshold is reached.
        rushButtonWithTimer.getList().removeButton(rushButtonWithTimer, false);
    }

    @Override
    protected void onUnlock() {
        // nothing to do
    }

    @Override
    protected void onActivate() {
        RushButtonWithTimer rushButtonWithTimer = GameUI.get().getBaseUILayout().getRushListDialogButton();
        // Puts the button back into the same list that onLock took it from.
        rushButtonWithTimer.getList().addButton(rushButtonWithTimer, false);
    }

    /**
     * Each handler can be the one that pushes the index to 34. There is no state guard, so
     * activate repeats on later changes once the threshold is met.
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
        return "rush_events_feature";
    }

    @Override
    public String getUnlockDescription() {
        // Built from the same constant, so the text matches the actual check.
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
