/*
 * Locks and unlocks the home-base button on the looting page's bottom panel by live-fight
 * progress, with a global encounter index threshold of 10. initState sets ACTIVE or LOCKED
 * directly and never sets UNLOCKED. Encounter, level and location change events call activate
 * whenever the index is at or above 10. Locking calls the panel's
 * lockHomeBaseButtonUntilFirstTrade, activation calls unlockHomeBaseButton, and onUnlock is empty.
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
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class HomeBaseFeature extends AbstractFeature {

    /**
     * Checked with >=: index 9 keeps the button locked, and 10 or more unlocks it. The same value
     * feeds the unlock description.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 10;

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
        // This acts on the same home-base button whose visibility FightBottomButtonsFeature
        // toggles at a threshold of 5. Here the panel's lock and unlock methods are used instead
        // of setVisible.
        PageManager.get(LootingPage.class).getBottomPanel().lockHomeBaseButtonUntilFirstTrade();
    }

    @Override
    protected void onActivate() {
        PageManager.get(LootingPage.class).getBottomPanel().unlockHomeBaseButton();
    }

    /**
     * There is no ACTIVE guard, so activate() is called on each qualifying change once the
     * threshold is reached. The level and location handlers match this one.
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
        return "home_base_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
