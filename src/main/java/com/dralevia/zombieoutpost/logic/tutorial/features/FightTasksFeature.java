/*
 * Ties the visibility of the task widget in the looting page's scene UI to live-fight save
 * progress. initState sets ACTIVE or LOCKED from checkAvailability, and each wave-fight start
 * event re-runs the check and calls activate when it passes. onUnlock does nothing, so only the
 * LOCKED and ACTIVE hooks change the widget.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveFightStartedEvent;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class FightTasksFeature extends AbstractFeature {

    @Override
    protected void initState() {
        if (checkAvailability()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @Override
    protected void onUnlock() {

    }

    @Override
    protected void onLock() {
        PageManager.get(LootingPage.class).getSceneUI().getTaskWidget().setVisible(false);
    }

    @Override
    protected void onActivate() {
        PageManager.get(LootingPage.class).getSceneUI().getTaskWidget().setVisible(true);
    }

    /**
     * Reads the live-fight save data and passes when the encounter is at least 2 or the level is
     * at least 1. Level 0 with encounter 1 fails, level 0 with encounter 2 passes, and level 1
     * with encounter 0 passes because the level alone is enough.
     */
    private boolean checkAvailability() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;

        LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();

        return liveFightSaveData.getEncounter() >= 2 || liveFightSaveData.getLevel() >= 1;
    }

    /**
     * This class re-checks availability only at the start of a wave fight, not on encounter or
     * level change events.
     */
    @EventHandler
    public void onLiveFightWaveFightStartedEvent(LiveFightWaveFightStartedEvent event) {
        if (checkAvailability()) {
            activate();
        }
    }

    @Override
    protected String getName() {
        return "fight_tasks_feature";
    }

    @Override
    public String getUnlockDescription() {
        return "";
    }
}
