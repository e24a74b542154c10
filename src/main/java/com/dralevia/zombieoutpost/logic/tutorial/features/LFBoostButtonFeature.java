/*
 * Controls whether the looting page's fight speed boost button is visible, based on live-fight
 * encounter progress. initState picks the starting state once by comparing the global encounter
 * index with the threshold. ACTIVE shows the button through onActivate, and LOCKED hides it
 * through onLock. The three live-fight change handlers re-run the same check and only ever call
 * activate, so no handler in this class hides the button again.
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

public class LFBoostButtonFeature extends AbstractFeature {

    /**
     * Threshold on LiveFightSystem's global encounter index, and it is inclusive: index 5 or 6
     * activates the feature while 4 leaves it locked. The same value feeds the unlock description.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 5;

    @Override
    protected void initState() {
        if(hasRequiredEncounterProgress()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    /**
     * Shared by initState and every event handler, so changing the comparison here changes both
     * the starting state and when the feature activates later.
     */
    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        // A locked feature hides the button outright instead of showing a locked look; onActivate
        // makes the opposite visibility change.
        PageManager.get(LootingPage.class).getSceneUI().getLfBoostButton().setVisible(false);
    }

    @Override
    protected void onUnlock() {
        // nothing to do
    }

    @Override
    protected void onActivate() {
        PageManager.get(LootingPage.class).getSceneUI().getLfBoostButton().setVisible(true);
    }

    /**
     * Any of the three live-fight changes may be the one that moves the index past the threshold,
     * so each handler re-checks. None checks the current state first, so activate is called again
     * on every later change once the threshold is met.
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
        return "fight_speed_boost_button_feature";
    }

    @Override
    public String getUnlockDescription() {
        // Built from the same constant as the check, so changing the threshold also updates the
        // requirement text.
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
