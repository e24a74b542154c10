/*
 * Locks the drone button among the looting page's feature buttons until the global live-fight
 * encounter index reaches 100. initState picks ACTIVE or LOCKED from that index. onLock shows a
 * lock tied to the same index, and onActivate unlocks the button, adding an unlock animation only
 * when the feature is not yet ACTIVE and the button is on screen. Each of the three live-fight
 * handlers returns early once the state is ACTIVE, so activate stops being called after the first
 * unlock.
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
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageFeatureButtonsWidget;

public class DroneFeature extends AbstractFeature {

    /**
     * The threshold is inclusive: encounter index 100 unlocks the drone, while 99 keeps it locked.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 100;

    @Override
    protected String getName() {
        return "drone_feature";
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
        PageManager.get(LootingPage.class).getFeatureButtons().getDroneButton().lockByGlobalEncounterIndex(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }

    @Override
    protected void onActivate() {
        // If getState already reports ACTIVE when onActivate runs, playFx is false and the
        // animation is skipped; the unlock call below runs either way.
        boolean playFx = getState() != TutorialFeatureManager.FeatureState.ACTIVE;

        LootingPage lootingPage = PageManager.get(LootingPage.class);
        LootingPageFeatureButtonsWidget.FeatureButton droneButton = lootingPage.getFeatureButtons().getDroneButton();
        // The unlock runs regardless of visibility, so the button is already correct when the
        // looting page is opened later.
        droneButton.unlock();

        // All three conditions must hold. For example, activation while the looting page is hidden
        // unlocks the button silently, and no animation is replayed when the page opens later.
        if (playFx && lootingPage.isShown() && lootingPage.getFeatureButtons().isVisible()) {
            droneButton.animateUnlock();
        }
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // An early return once ACTIVE keeps later encounter changes from calling activate and
        // possibly replaying the unlock.
        if (getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if (getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if (getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
