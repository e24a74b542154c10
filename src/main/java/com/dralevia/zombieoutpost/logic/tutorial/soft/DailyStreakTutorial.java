/*
 * Introduces the daily streak to players at exactly global level 2. Depending on level and saved
 * state, the streak open button is removed from its list, re-added locked, or shown and unlocked.
 * The end of the home-base conversation moves the state from 0 to 1 and arrows the button. The
 * streak dialog showing moves it to 2 and arrows the first day widget, and a streak claim moves it
 * to 3. Because claimedTutorialReward carries the claim over to the dialog close, complete() runs
 * only once the dialog closes. onComplete then asks the rate-us step to attempt to show.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.StreakClaimedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.StreakOpenButton;
import com.dralevia.zombieoutpost.ui.dialogs.streak.DailyStreakDialog;
import com.dralevia.zombieoutpost.ui.widgets.daily.streak.DailyStreakWidget;

public class DailyStreakTutorial extends ASoftTutorialStep implements INavigable {
    /**
     * All event handlers compare the level with != or ==, so they act only at exactly this level.
     */
    public static final int UNLOCK_LEVEL = 2;

    /**
     * This field is kept only in memory. It is set by onRewardClaimed and cleared by
     * onDialogClosed.
     */
    private boolean claimedTutorialReward = false;

    private static final String KEY = "daily_streak_tutorial";

    /**
     * These are the saved state values, stored in softTutorialManager under KEY.
     */
    private static final int UNLOCKED_STEP = 1;
    private static final int DIALOG_OPENED_STEP = 2;
    private static final int FINAL_STEP = 3;
    private static final int LOCKED_STEP = 0;


    public DailyStreakTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        int playerGlobalLevel = API.get(SaveData.class).get().globalLevel;
        // Players already past the level have the state forced to final rather than running the
        // tutorial; players at or below it call start().
        if (playerGlobalLevel > UNLOCK_LEVEL) {
            // mark complete instantly for old players
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "first_day_claimed");
            }
        } else {
            start();
        }
    }

    @Override
    protected void onStart() {
        int playerGlobalLevel = API.get(SaveData.class).get().globalLevel;

        // Below the level the button is taken out of its list. At the level, state 0 re-adds it
        // locked and any later state shows and unlocks it.
        if (playerGlobalLevel < UNLOCK_LEVEL) {
            lock();
        } else if (playerGlobalLevel == UNLOCK_LEVEL) {
            if (softTutorialManager.getState(stepName) == LOCKED_STEP) {
                unlock();
            } else {
                activate();
            }
        } else if (playerGlobalLevel > UNLOCK_LEVEL) {
            // The final state is written here as well, so a player above the level always ends at
            // state 3.
            activate();

            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "open_pass");
            }
        }
    }

    @Override
    public void lock() {

        StreakOpenButton streakOpenButton = GameUI.get().getBaseUILayout().getStreakOpenButton();
        streakOpenButton.getList().removeButton(streakOpenButton);
    }

    @Override
    public void unlock() {
        StreakOpenButton streakOpenButton = GameUI.get().getBaseUILayout().getStreakOpenButton();
        streakOpenButton.getList().addButton(streakOpenButton, true);
        // Locking by level keeps the re-added button locked until activate() unlocks it.
        streakOpenButton.lockByGlobalLevel(UNLOCK_LEVEL);
    }

    @Override
    public void activate() {
        StreakOpenButton streakOpenButton = GameUI.get().getBaseUILayout().getStreakOpenButton();
        streakOpenButton.setVisible(true);
        streakOpenButton.unlock();
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    @EventHandler
    public void onConversationEndEvent(ConversationEndEvent event) {

        if (event.getId().equals("conv_home_base")) {

            int state = softTutorialManager.getState(stepName);
            int playerGlobalLevel = API.get(SaveData.class).get().globalLevel;

            // This fires only for the first such conversation at level 2 while the state is 0. It
            // advances to 1, shows and unlocks the button, and arrows it.
            if (playerGlobalLevel == UNLOCK_LEVEL && state == LOCKED_STEP) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "unlock_streak");
                activate();
                showArrowOnStreakButton();
            }
        }
    }


    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {

        int playerGlobalLevel = API.get(SaveData.class).get().globalLevel;
        if (playerGlobalLevel != UNLOCK_LEVEL) {
            return;
        }

        int state = softTutorialManager.getState(stepName);

        // Each return to home while the state is 1 or 2, meaning until a claim, arrows the streak
        // button again.
        if (event.getState() == Navigation.NavigationState.HOME && (state == UNLOCKED_STEP || state == DIALOG_OPENED_STEP)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnStreakButton();
                }
            });
        }
    }

    private void showArrowOnStreakButton() {
        final StreakOpenButton streakOpenButton = GameUI.get().getBaseUILayout().getStreakOpenButton();
        final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(streakOpenButton), 0, 100f);

        // This listener fires once: it clears the highlight and removes itself.
        streakOpenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                streakOpenButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onDialogOpened(DialogShowComplete dialogShowComplete) {

        int state = softTutorialManager.getState(stepName);
        int playerGlobalLevel = API.get(SaveData.class).get().globalLevel;

        if (playerGlobalLevel != UNLOCK_LEVEL) {
            return;
        }


        if (dialogShowComplete.getAClass() == DailyStreakDialog.class) {

            // Showing the dialog in state 1 or 2 writes 2 again and adds a fresh arrow and
            // listener each time.
            if (state == UNLOCKED_STEP || state == DIALOG_OPENED_STEP) {

                softTutorialManager.setState(stepName, DIALOG_OPENED_STEP, "dialog_opened_step");

                DailyStreakDialog dailyStreakDialog = DialogManager.get(DailyStreakDialog.class);
                final DailyStreakWidget firstDailyStreakWidget = dailyStreakDialog.getDailyStreakWidgets().first();

                final HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
                highlightSystem.showArrow(UIUtils.findCell(firstDailyStreakWidget), 0, 100f);

                // A capture listener is notified in scene2d's capture phase, before the widget's
                // normal listeners. It clears the highlight, removes itself, and then runs the
                // widget's onClick directly.
                firstDailyStreakWidget.addCaptureListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        highlightSystem.disableHighlight();
                        firstDailyStreakWidget.removeCaptureListener(this);

                        firstDailyStreakWidget.getOnClick().run();
                    }
                });
            }
        }
    }

    @EventHandler
    public void onRewardClaimed(StreakClaimedEvent streakClaimedEvent) {

        int state = softTutorialManager.getState(stepName);
        int playerGlobalLevel = API.get(SaveData.class).get().globalLevel;

        if (playerGlobalLevel != UNLOCK_LEVEL) {
            return;
        }

        // Any streak claim at level 2 in state 1 or 2 sets the final state. The flag defers
        // complete() until the dialog closes.
        if (state == UNLOCKED_STEP || state == DIALOG_OPENED_STEP) {
            softTutorialManager.setState(stepName, FINAL_STEP, "first_day_claimed");
            claimedTutorialReward = true;
        }
    }

    @Override
    protected void onComplete() {
        ASoftTutorialStep tutorial = softTutorialManager.getTutorial(RateUSTutorialStep.class);
        // The instanceof check is false for null and for any other type, so attemptToShow is
        // called only on a real RateUSTutorialStep.
        if(tutorial instanceof RateUSTutorialStep) {
            ((RateUSTutorialStep) tutorial).attemptToShow();
        }
    }

    @EventHandler
    public void onDialogClosed(DialogClosed dialogClosed) {
        if(dialogClosed.getAClass() == DailyStreakDialog.class) {
            // complete() runs only if a claim happened since the last close. Clearing the flag
            // afterward means a later close does not complete the step again.
            if(claimedTutorialReward) {
                complete();
                claimedTutorialReward = false;
            }
        }
    }

    public static boolean isComplete() {
        // A missing key defaults to 0, so this is true only when the saved state is exactly 3.
        return API.get(SaveData.class).get().softTutorialStates.get(KEY, 0) == FINAL_STEP;
    }

}
