/*
 * Locks or unlocks the pets button in the looting page's feature buttons, based on live-fight
 * global encounter progress. It plays an unlock animation the first time the feature becomes
 * active while the button is on screen. initState picks ACTIVE at index 8 or above and LOCKED
 * otherwise. onActivate reads getState before changing anything, to tell a first activation from a
 * repeat. The live-fight handlers do nothing once the state is already ACTIVE.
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

public class PetsFeature extends AbstractFeature {

    /**
     * Inclusive threshold: index 8 unlocks the pets button and 7 keeps it locked.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 8;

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
        // The locked button is given the encounter index it is waiting for.
        PageManager.get(LootingPage.class).getFeatureButtons().getPetsButton().lockByGlobalEncounterIndex(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }

    @Override
    protected void onUnlock() {
        // nothing to do
    }

    @Override
    protected void onActivate() {
        TutorialFeatureManager.FeatureState previousState = getState();
        // The flag comes from whatever getState returns at this point, and the animation depends
        // on that not yet being ACTIVE. If the state were already ACTIVE here, the button would
        // unlock silently.
        boolean firstTimeActivated = previousState != TutorialFeatureManager.FeatureState.ACTIVE;

        LootingPage lootingPage = PageManager.get(LootingPage.class);
        LootingPageFeatureButtonsWidget.FeatureButton petsButton = lootingPage.getFeatureButtons().getPetsButton();
        // Unlocking always happens; only the animation depends on the checks below.
        petsButton.unlock();

        if(firstTimeActivated) {
            // The animation needs both the page shown and the feature buttons visible. Activation
            // while another page is open still unlocks the button, but without any animation.
            if (lootingPage.isShown() && lootingPage.getFeatureButtons().isVisible()) {
                petsButton.animateUnlock();
            }
        }
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // Once ACTIVE, later live-fight changes skip the check entirely, so activate is not called
        // again.
        if(getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            if (hasRequiredEncounterProgress()) {
                activate();
            }
        }
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if(getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            if (hasRequiredEncounterProgress()) {
                activate();
            }
        }
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if(getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            if (hasRequiredEncounterProgress()) {
                activate();
            }
        }
    }

    @Override
    protected String getName() {
        return "pets_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
