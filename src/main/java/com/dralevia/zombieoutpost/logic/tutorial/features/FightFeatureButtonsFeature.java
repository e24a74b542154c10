/*
 * Controls the feature-button group in the looting page's bottom segment, unlocking it once the
 * global live-fight encounter index reaches 3. initState sets UNLOCKED or LOCKED from current
 * progress. Afterwards, encounter, level and location change events call activate when the
 * threshold is met, but only while the feature is not already ACTIVE. Locking hides the group and
 * unlocking shows it without animation. Activation chooses between an appear animation and an
 * immediate show.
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

public class FightFeatureButtonsFeature extends AbstractFeature {

    /**
     * Compared with >=: global encounter index 2 stays locked, and 3 passes. The same constant
     * also feeds the unlock description text.
     */
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 3;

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
        PageManager.get(LootingPage.class).getBottomSegment().hideFeatureButtons();
    }

    @Override
    protected void onUnlock() {
        PageManager.get(LootingPage.class).getBottomSegment().showFeatureButtonsImmediately();
    }

    @Override
    protected void onActivate() {
        // True when the state is not yet ACTIVE at the moment this hook runs, which separates a
        // first activation from a repeated one.
        final boolean isFirstTimeActivation = getState() != TutorialFeatureManager.FeatureState.ACTIVE;

        LootingPage page = PageManager.get(LootingPage.class);

        final LootingPageBottomSegment bottomSegment = page.getBottomSegment();

        // The animated appear is used only on a first activation while the looting page is shown
        // and the buttons are still hidden. For example, a first activation with the page not
        // shown, or with the widget already visible, falls through to the immediate show.
        if (isFirstTimeActivation && page.isShown()
            && !bottomSegment.getFeatureButtonsWidget().isVisible()) {
            bottomSegment.appearFeatureButtons();
        } else {
            bottomSegment.showFeatureButtonsImmediately();
        }
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // Once ACTIVE, this guard skips both the threshold check and activate(), so later
        // live-fight changes do not reach onActivate from here. The level and location handlers
        // repeat the same guard.
        if (getState() == TutorialFeatureManager.FeatureState.ACTIVE) return;

        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if (getState() == TutorialFeatureManager.FeatureState.ACTIVE) return;

        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if (getState() == TutorialFeatureManager.FeatureState.ACTIVE) return;

        if (hasRequiredEncounterProgress()) {
            activate();
        }
    }

    @Override
    protected String getName() {
        return "fight_feature_buttons_feature";
    }

    @Override
    public String getUnlockDescription() {
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
