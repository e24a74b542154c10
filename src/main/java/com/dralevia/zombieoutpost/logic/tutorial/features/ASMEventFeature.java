/*
 * Shows or hides the ASMLTEOpenButton according to live-fight progress. The feature starts ACTIVE
 * once the global encounter index reaches 34 and LOCKED otherwise. While locked, the button is
 * removed from its button list, and activation adds it back through the same list. Every
 * encounter, level and location change event rechecks the index and activates the feature once it
 * is high enough, so progress made in any of those ways is picked up during play.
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
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;

public class ASMEventFeature extends AbstractFeature {
    public static final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 34;

    @Override
    protected void initState() {
        if (hasRequiredEncounterProgress()) {
            this.setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else {
            this.setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    /**
     * The check is inclusive, so an index of exactly 34 unlocks.
     */
    private boolean hasRequiredEncounterProgress() {
        return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    @Override
    protected void onLock() {
        ASMLTEOpenButton button = GameUI.get().getBaseUILayout().getAsmLteOpenButton();

        // The button asks its own list to drop it; onActivate re-adds it the same way.
        button.getList().removeButton(button, false);
    }

    @Override
    protected void onUnlock() {
        // no code
    }

    @Override
    protected void onActivate() {
        ASMLTEOpenButton button = GameUI.get().getBaseUILayout().getAsmLteOpenButton();

        button.getList().addButton(button, false);
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        // The handlers only call activate; none of them locks again.
        if (hasRequiredEncounterProgress()) {
            this.activate();
        }

    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        if (hasRequiredEncounterProgress()) {
            this.activate();
        }

    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        if (hasRequiredEncounterProgress()) {
            this.activate();
        }

    }

    @Override
    protected String getName() {
        return "asm_events_feature";
    }

    @Override
    public String getUnlockDescription() {
        // The hint is built from the same constant the check uses, so the text and the gate stay
        // in step.
        return FeatureUnlockUtils.buildEncounterUnlockText(UNLOCK_GLOBAL_ENCOUNTER_INDEX);
    }
}
