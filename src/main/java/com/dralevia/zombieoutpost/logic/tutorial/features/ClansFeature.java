/*
 * Locks or unlocks the clan button in two bottom panels based on the player's global live-fight
 * encounter index. The state is ACTIVE from index 70 on and LOCKED below it. onLock puts unlock
 * text on the base layout's clan button and marks the trade layout's clan slot empty, and
 * onActivate reverses both. Each of the three live-fight change events rechecks the threshold and
 * calls activate once it is met.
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

public class ClansFeature extends AbstractFeature {

    /**
     * The threshold is inclusive: index 70 activates, while 69 stays locked.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 70;

    @Override
    protected String getName() {
        return "clans_feature";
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
        // The lock text comes from LiveFightSystem, while getUnlockDescription builds its text
        // through FeatureUnlockUtils for the same index.
        GameUI.get().getBaseUILayout().getBottomPanel().getClanButton().lockByText(LiveFightSystem.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX));
        // The trade layout shows no locked button; its clan slot is simply marked empty.
        GameUI.get().getTradeUILayout().getBottomPanel().setClanButtonSlotEmpty(true);
    }

    @Override
    protected void onActivate() {
        GameUI.get().getBaseUILayout().getBottomPanel().getClanButton().unlock();
        GameUI.get().getTradeUILayout().getBottomPanel().setClanButtonSlotEmpty(false);
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // None of these handlers checks the current state, so every later encounter, level or
        // location change past the threshold calls activate again; AbstractFeature decides what a
        // repeated call does.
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
