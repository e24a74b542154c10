/*
 * Shows the rate dialog when a mission-level-up event reports one of the listed levels, and keeps
 * doing so until the player confirms the dialog. Confirming saves the finished state, after which
 * both show attempts and start-up initialisation are skipped.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.events.MissionLevelUpEntityRemovedEvent;
import com.dralevia.zombieoutpost.events.RateDialogConfirmedEvent;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.RateDialog;

public class RateUSTutorialStep extends ASoftTutorialStep implements INavigable {

    private static final int LOC_BUS_LEVEL = 2;
    private static final int FINISHED_STEP = 1;
    /**
     * Levels are matched by exact equality with the event's level, so a level that is never
     * reported exactly, for example 21, produces no prompt.
     */
    private static final int[] MISSION_LEVELS_TO_SHOW_RATE_US = { 15, 21, 30, 40 };

    public RateUSTutorialStep () {
        super("rate_us");
    }

    @Override
    public void activate () {

    }

    @Override
    public void lock () {

    }

    @Override
    public void unlock () {

    }

    @Override
    public void initOnStart () {
        // A state below 1 means the dialog has never been confirmed. Once it reaches 1, base
        // start-up is skipped entirely.
        if(softTutorialManager.getState(stepName) < FINISHED_STEP) {
            super.initOnStart();
        }
    }

    @EventHandler
    public void onMissionLevelChangedEvent(MissionLevelUpEntityRemovedEvent event) {
        for(int level: MISSION_LEVELS_TO_SHOW_RATE_US) {
            if(level == event.getLevel()) {
                attemptToShow();
            }
        }
    }

    @EventHandler
    public void onRateDialogConfirmedEvent(RateDialogConfirmedEvent event) {
        // Only this confirmation records completion. Any other way of closing the dialog leaves
        // the state at 0, so the dialog can appear again at the next listed level.
        softTutorialManager.setState(stepName, FINISHED_STEP, "shown");
    }

    public void attemptToShow() {
        if(softTutorialManager.getState(stepName) < FINISHED_STEP) {
            DialogManager.show(RateDialog.class);
        }
    }

    @Override
    public boolean canNavigate () {
        // Navigation is allowed only once the step reports it is no longer registered.
        return !isRegistered();
    }
}
