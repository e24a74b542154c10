/*
 * Runs a three-state soft tutorial (0 locked, 1 unlocked, 2 done) that decides whether the daily
 * quest button is in its main UI button list, and guides the player to it on the unlock level.
 * initOnStart decides whether the step starts; players already above the level are moved straight
 * to state 2. onStart then maps the player level and saved state to lock, unlock or activate. On
 * the unlock level, the first return home records state 1, later returns home show an arrow on the
 * button, and showing the daily quest dialog records state 2.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.dialogs.DailyQuestDialog;

public class DailyTasksTutorial extends ASoftTutorialStep implements INavigable {

    /**
     * The saved state is stored under this key; isComplete reads the saved state map with it
     * directly, so it must match the name given to the superclass.
     */
    private static final String KEY = "daily_tasks_tutorial";
    public static final int UNLOCK_LEVEL = 5;

    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;

    public DailyTasksTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        // Levels up to and including 5 start the step. For example, level 3 starts it and onStart
        // hides the button, while level 6 never starts it and only forces the saved state to 2, so
        // isComplete returns true.
        if(API.get(SaveData.class).get().globalLevel <= UNLOCK_LEVEL) {
            start();
        } else {
            if(softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "daily_tasks_done");
            }
        }
    }

    @Override
    protected void onStart() {
        int playerLevel = API.get(SaveData.class).get().globalLevel;
        if(playerLevel < UNLOCK_LEVEL) {
            lock();
        } else if(playerLevel == UNLOCK_LEVEL) {
            // At level 5, state 0 means the player has not returned home since reaching the level.
            // unlock only calls activate, so the button shows in both branches and only the saved
            // state differs.
            if(softTutorialManager.getState(stepName) == LOCKED_STEP) {
                unlock();
            } else {
                activate();
            }
        } else if(playerLevel > UNLOCK_LEVEL) {
            // The state is forced to 2 before the button is shown, so a player who skipped the
            // tutorial still counts as complete.
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "daily_tasks_done");
            }
            activate();
        }
    }

    @Override
    public void lock() {
        MainUIIconButton button = GameUI.get().getBaseUILayout().getDailyQuestButton();
        button.getList().removeButton(button);
    }

    @Override
    public void unlock() {
        activate();
    }

    @Override
    public void activate() {
        MainUIIconButton button = GameUI.get().getBaseUILayout().getDailyQuestButton();
        // The false argument is the flag that FundsTutorial.unlock passes as true to addButton.
        button.getList().addButton(button, false);
        button.unlock();
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        // Both handlers act only while the player is exactly on the unlock level.
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;

        if(event.getState() == Navigation.NavigationState.HOME) {
            int state = softTutorialManager.getState(stepName);
            // The first arrival home only records state 1. The arrow appears on a later return
            // home, not on this one.
            if(state == LOCKED_STEP) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "daily_tasks_unlocked");
            } else if(state == UNLOCKED_STEP) {
                // The arrow is scheduled half a second after navigation completes rather than
                // shown inside the handler.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        showArrowOnDailyQuestsButton();
                    }
                }, 0.5f);
            }
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;

        // Showing the daily quest dialog at level 5 sets state 2 from any state, including 0.
        if (event.getAClass().equals(DailyQuestDialog.class)) {
            softTutorialManager.setState(stepName, FINAL_STEP, "daily_tasks_done");
        }
    }

    private void showArrowOnDailyQuestsButton() {
        MainUIIconButton button = GameUI.get().getBaseUILayout().getDailyQuestButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(button), 0, 100);

        // One-shot listener: the first click clears the highlight and the listener detaches
        // itself. Each call of this method adds a new listener.
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                button.removeListener(this);
            }
        });
    }

    public static boolean isComplete() {
        // Reads the saved map directly, defaulting to 0, so it works without an instance of the
        // step.
        return API.get(SaveData.class).get().softTutorialStates.get(KEY, 0) == FINAL_STEP;
    }

    @Override
    public boolean canNavigate() {
        // Navigation is allowed only when isRegistered returns false.
        return !isRegistered();
    }
}
