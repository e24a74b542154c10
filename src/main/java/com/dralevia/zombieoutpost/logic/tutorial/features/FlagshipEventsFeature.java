/*
 * Tracks whether flagship events are available, based on the global live-fight encounter index
 * reaching 34. initState sets ACTIVE or LOCKED from current progress, and encounter, level and
 * location change events call activate once the threshold is met. All lifecycle hooks are empty,
 * so this class changes no UI itself; its effect is limited to the feature state kept by
 * AbstractFeature.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;

public class FlagshipEventsFeature extends AbstractFeature {
    /**
     * Compared with >=: index 33 leaves the feature LOCKED, and 34 or more makes it ACTIVE at
     * setup or on the next live-fight change event.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 34;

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

    }

    @Override
    protected void onActivate() {

    }

    /**
     * activate() is called on every qualifying change with no state guard. Because onActivate is
     * empty, repeated calls do no UI work in this class.
     */
    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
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
    protected String getName() {
        return "flagship_events_feature";
    }

    @Override
    public String getUnlockDescription() {
        return "";
    }
}
