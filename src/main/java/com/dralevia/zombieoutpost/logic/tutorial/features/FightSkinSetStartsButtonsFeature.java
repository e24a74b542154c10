/*
 * Gates the loadout-change widget and the set-stats buttons segment on the looting page's bottom
 * segment behind a global live-fight encounter index of 12. initState records UNLOCKED or LOCKED
 * from current progress. Encounter, level and location change events each call activate whenever
 * the index is at or above the threshold. The lock hook hides both widgets, and the unlock and
 * activate hooks show both, so the two widgets are always toggled as a pair.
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
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageBottomSegment;

public class FightSkinSetStartsButtonsFeature extends AbstractFeature {

    /**
     * Checked with >=: index 11 keeps both widgets hidden, and 12 or more passes. The same value
     * is passed to FeatureUnlockUtils for the displayed requirement.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 12;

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
        final LootingPageBottomSegment bottomSegment = PageManager.get(LootingPage.class).getBottomSegment();
        bottomSegment.getLoadoutChangeWidget().setVisible(false);
        bottomSegment.getSetStatsButtonsSegment().setVisible(false);
    }

    @Override
    protected void onUnlock() {
        // Same body as onActivate. Both UNLOCKED and ACTIVE leave the widgets visible, so only
        // LOCKED hides them.
        final LootingPageBottomSegment bottomSegment = PageManager.get(LootingPage.class).getBottomSegment();
        bottomSegment.getLoadoutChangeWidget().setVisible(true);
        bottomSegment.getSetStatsButtonsSegment().setVisible(true);
    }

    @Override
    protected void onActivate() {
        final LootingPageBottomSegment bottomSegment = PageManager.get(LootingPage.class).getBottomSegment();
        bottomSegment.getLoadoutChangeWidget().setVisible(true);
        bottomSegment.getSetStatsButtonsSegment().setVisible(true);
    }

    /**
     * Not guarded by the current state, so activate() runs on every qualifying live-fight change
     * after the threshold is reached. The level and location handlers behave identically.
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
        return "fight_skinset-stats_buttons_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
