/*
 * Shows or hides the auto-loot, loot-upgrade and home-base buttons on the looting page's bottom
 * panel according to live-fight encounter progress. initState picks UNLOCKED or LOCKED from the
 * global encounter index at setup. After that, each of three live-fight change events (encounter,
 * level, location) re-checks the same threshold and calls activate once it is met. The lock,
 * unlock and activate hooks all go through setBottomButtonsVisible, so the buttons are hidden only
 * while the feature is locked.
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
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageBottomPanel;

public class FightBottomButtonsFeature extends AbstractFeature {

    /**
     * Compared with >= against LiveFightSystem.getGlobalEncounterIndex(): index 4 stays locked,
     * and 5 or more passes. The unlock description is built from the same constant, so changing it
     * moves both the gate and the displayed requirement.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 5;

    @Override
    protected void initState() {
        if (hasRequiredEncounterProgress()) {
            setState(TutorialFeatureManager.FeatureState.UNLOCKED);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        setBottomButtonsVisible(false);
    }

    @Override
    protected void onUnlock() {
        setBottomButtonsVisible(true);
    }

    @Override
    protected void onActivate() {
        setBottomButtonsVisible(true);
    }

    /**
     * Always applies one flag to all three buttons together. Any further bottom-panel button this
     * feature should control belongs here, so lock, unlock and activate stay in step.
     */
    private void setBottomButtonsVisible(boolean visible) {
        LootingPageBottomPanel bottomPanel = PageManager.get(LootingPage.class).getBottomPanel();
        bottomPanel.getAutoLootButton().setVisible(visible);
        bottomPanel.getLootUpgradeButton().setVisible(visible);
        bottomPanel.getHomeBaseButton().setVisible(visible);
    }

    /**
     * There is no state check, so activate() is called on every qualifying event once the
     * threshold is passed. The three handlers are identical and differ only in which live-fight
     * change triggers the re-check.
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
        return "fight_bottom_buttons_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
