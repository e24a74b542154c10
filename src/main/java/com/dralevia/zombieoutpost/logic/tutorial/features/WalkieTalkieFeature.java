/*
 * Shows the walkie-talkie buttons on the looting page and the trade screen once live-fight
 * progress reaches a global encounter index. The starting state follows that single check. Four
 * events re-run the same check: opening the looting page, and any change to the live-fight
 * encounter, level or location. Each of them activates the feature when the threshold is met, and
 * none of them ever locks it.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class WalkieTalkieFeature extends AbstractFeature {

    /**
     * This threshold applies to the live fight global encounter index, not the player's global
     * level.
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

    @Override
    protected String getName() {
        return "walkie_talkie_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }

    @Override
    protected void onLock() {
        // Locking hides both buttons together, the looting page scene button and the trade layout
        // button, and onActivate shows both again.
        PageManager.get(LootingPage.class).getSceneUI().getWalkieTalkieButton().setVisible(false);
        GameUI.get().getTradeUILayout().getWalkieTalkieTradeButton().setVisible(false);
    }

    @Override
    protected void onActivate() {
        PageManager.get(LootingPage.class).getSceneUI().getWalkieTalkieButton().setVisible(true);
        GameUI.get().getTradeUILayout().getWalkieTalkieTradeButton().setVisible(true);
    }

    @Override
    protected void onUnlock() {
        //not used
    }

    private boolean hasRequiredEncounterProgress() {
        // The threshold is inclusive: an index of 9 stays locked and 10 unlocks.
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        // Only openings of the looting page trigger the check; every other page is ignored.
        if (event.getAClass() == LootingPage.class) {
            if (hasRequiredEncounterProgress()) {
                activate();
            }
        }
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // Encounter, level and location changes all re-check progress, so the unlock happens no
        // matter which kind of live-fight change moves the index past the threshold.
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
}
