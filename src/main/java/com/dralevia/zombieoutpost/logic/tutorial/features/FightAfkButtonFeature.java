/*
 * Hides the AFK rewards button in the looting page's scene UI until the global live-fight
 * encounter index reaches 10. initState picks ACTIVE or LOCKED from that index. onLock hides the
 * button and onActivate shows it. Because something can make the button visible again when pages
 * open, every PageOpenedEvent reapplies the hidden state while the feature is not ACTIVE. Each of
 * the three live-fight change events calls activate once the threshold is met.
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
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class FightAfkButtonFeature extends AbstractFeature {

    /**
     * The threshold is inclusive: index 10 shows the button, while 9 keeps it hidden.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 10;

    @Override
    protected String getName() {
        return "fight_afk_button_feature";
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
        // Locking only hides the button and attaches no unlock text.
        PageManager.get(LootingPage.class).getSceneUI().getAfkRewardsButton().setVisible(false);
    }

    @Override
    protected void onActivate() {
        PageManager.get(LootingPage.class).getSceneUI().getAfkRewardsButton().setVisible(true);
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        // keep the button hidden only while the feature is not yet active
        if (getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            // This handles every page opening, since the event itself is not inspected. It calls
            // onLock directly, which re-hides the button without changing the feature state.
            onLock();
        }
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // These handlers do not check the current state, so activate is called on every change
        // once the index is at 10 or more.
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
