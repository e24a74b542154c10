/*
 * Walks the player through the daily streak feature once the global level equals ACTIVATION_LEVEL.
 * The saved step state moves from 0 (hidden) to 1 (arrow on the open button), then 2 (dialog open,
 * arrow on the day-0 reward), then 3 (claimed, step reported complete). The three event handlers
 * each advance the state by one step, and only from the state that precedes it. onStart rebuilds
 * the button and focus from the saved state after a reload.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.StreakClaimedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.StreakSystem;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.StreakOpenButton;
import com.dralevia.zombieoutpost.ui.dialogs.streak.StreakDialog;

public class StreakTutorial extends ASoftTutorialStep {

    /**
     * Handlers compare the global level with this for exact equality, so the tutorial only
     * advances while the player is at this level.
     */
    public static int ACTIVATION_LEVEL = 2;

    private ClickListener listener;

    /**
     * Reveal threshold for the slot at UNLOCK_SLOT_INDEX; the check uses >=, so an upgrade to
     * level 8 also triggers it.
     */
    public static final int UNLOCK_SLOT_LEVEL = 7;

    private static final int UNLOCK_SLOT_INDEX = 0;
    private static final String STEP_NAME = "daily_streak";
    /**
     * Must match the state written in onRewardClaimed, because both onStart and isComplete treat
     * this value as finished.
     */
    private static final int FINAL_STEP = 3;

    public StreakTutorial () {
        super(STEP_NAME);
    }

    @Override
    protected void onStart () {
        StreakOpenButton streakOpenButton = GameUI.get().getMainLayout().getStreakOpenButton();
        int state = softTutorialManager.getState(stepName);

        // A finished tutorial always keeps the button, whatever the current level.
        if (state == FINAL_STEP) {
            GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(streakOpenButton);
            return;
        }

        // Above the activation level with an unfinished state, neither branch runs and the button
        // list is left as it is.
        if (API.get(SaveData.class).get().globalLevel < ACTIVATION_LEVEL) {
            //Hide buttons
            GameUI.get().getMainLayout().getTopLeftDynamicButtonList().removeButton(streakOpenButton);
        } else if (API.get(SaveData.class).get().globalLevel == ACTIVATION_LEVEL) {
            // States 1 and 2 both re-run showStreakOpenButton, which writes state 1 again; after a
            // reload with the dialog step pending, the arrow goes back to the button.
            if(softTutorialManager.getState(stepName) == 1) {
                showStreakOpenButton();
            } else if(softTutorialManager.getState(stepName) == 2) {
                showStreakOpenButton();
            } else {
                // State 0 at the activation level keeps the button hidden until
                // onSlotUpgradedEvent reveals it.
                GameUI.get().getMainLayout().getTopLeftDynamicButtonList().removeButton(streakOpenButton);
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent (SlotUpgraded event) {
        if(!API.get(GameLogic.class).isInMainGame()) return;

        SaveData saveData = API.get(SaveData.class);

        if (API.get(SaveData.class).get().globalLevel == ACTIVATION_LEVEL &&
            softTutorialManager.getState(stepName) == 0) {
            // Example: the slot at index 0 upgraded to level 7 while the state is 0 reveals the
            // button; a missing slot level counts as 0.
            int slotIndex = GameData.get().getSlotIndexByName(event.getSlotId());
            int currentLevel = saveData.getSlotLevels().get(event.getSlotId(), 0);

            if (slotIndex == UNLOCK_SLOT_INDEX && currentLevel >= UNLOCK_SLOT_LEVEL) {
                showStreakOpenButton();
            }
        }
    }

    private void showStreakOpenButton () {
        // The state is saved before the UI work, so onDialogOpened can match state 1 once the
        // dialog opens.
        softTutorialManager.setState(stepName, 1, "show_streak_button");
        GameUI.getDialog(StreakDialog.class).setupForTutorial();

        GameUI.get().getMainLayout().showLeftButtons();

        StreakOpenButton streakOpenButton = GameUI.get().getMainLayout().getStreakOpenButton();

        GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(streakOpenButton);

        tutorialManager.getTutorialConstraints().setTransparency(0.3f);
        // Camera controls are frozen while the button is focused; onDialogOpened re-enables them
        // before refocusing.
        tutorialManager.enableConstraints(streakOpenButton, 150);
        API.get(World.class).getCameraController().setControls(false);
        tutorialManager.showArrow(streakOpenButton, 315, 200);

        GameUI.get().hidePopups();

    }

    @EventHandler
    public void onDialogOpened (DialogShowComplete event) {
        if (API.get(SaveData.class).get().globalLevel != ACTIVATION_LEVEL) return;

        // Only state 1 advances, so opening the dialog again later does nothing.
        if(event.getAClass() == StreakDialog.class && softTutorialManager.getState(stepName) == 1) {
            softTutorialManager.setState(stepName, 2, "streak_dialog_opened");

            // The button focus is torn down first, then the same dim, constraint and arrow setup
            // is applied to the first day's reward widget.
            tutorialManager.disableConstraints();
            API.get(World.class).getCameraController().setControls(true);
            tutorialManager.getTutorialConstraints().setTransparency(1f);
            tutorialManager.hideArrow();

            Actor rewardWidget = GameUI.getDialog(StreakDialog.class).getRewardWidgetForDay(0);

            tutorialManager.getTutorialConstraints().setTransparency(0.3f);
            tutorialManager.enableConstraints(rewardWidget, 150);
            API.get(World.class).getCameraController().setControls(false);
            tutorialManager.showArrow(rewardWidget, 315, 200);
        }
    }

    @EventHandler
    public void onRewardClaimed (StreakClaimedEvent event) {
        if (API.get(SaveData.class).get().globalLevel != ACTIVATION_LEVEL) return;

        // Claims in any state other than 2 are ignored, so this handler runs its body at most once
        // per save.
        if(softTutorialManager.getState(stepName) == 2) {
            softTutorialManager.setState(stepName, 3, "first_day_claimed");

            tutorialManager.disableConstraints();
            API.get(World.class).getCameraController().setControls(true);
            tutorialManager.getTutorialConstraints().setTransparency(1f);
            tutorialManager.hideArrow();

            API.get(StreakSystem.class).setInTutorial(true);

            reportStepComplete();
        }
    }


    /**
     * Reads save data directly with a default of 0, so it works without an instance and returns
     * false before the step ever ran.
     */
    public static boolean isComplete () {
        return API.get(SaveData.class).get().softTutorialStates.get(STEP_NAME, 0) == FINAL_STEP;
    }
}
