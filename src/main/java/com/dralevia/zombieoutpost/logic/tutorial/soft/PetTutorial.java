/*
 * Unlocks the pet slot on the looting page from global level 6. At exactly level 6 it leads the
 * player through opening the looting page, tapping the pet slot and drawing from the basic pet
 * chest, while persisted state in softTutorialManager goes from 0 to 3. The arrows are chained:
 * first the bottom-panel loot button, then the pet slot container, then the chest draw button.
 * Each arrow is posted with postRunnable and cleared by a one-shot click listener. The first HOME
 * navigation writes state 1, the pet slot click writes 2, and closing ChestOpenScreen at step 2 or
 * showing PetDialog writes 3. Every event handler returns at once unless the global level is
 * exactly 6.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetsChestDialog;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenScreen;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.LongPetItemContainer;

public class PetTutorial extends ASoftTutorialStep implements INavigable {

    public static final String KEY = "pet_tutorial";

    /**
     * Persisted state values; comparisons such as state < FINAL_STEP rely on this ascending order.
     */
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int SUMMON_STEP = 2;
    private static final int FINAL_STEP = 3;
    public static final int UNLOCK_LEVEL = 6;
    public static final int UNLOCK_SLOT_LEVEL = 45;

    /**
     * Set when the pet arrow is asked for while MissionLootDropDialog is shown;
     * onDialogCloseComplete reads it to retry once that dialog closes.
     */
    private boolean isPetButtonArrowPostponed;

    private boolean pageOpenScheduled;

    private boolean finished = false;

    private boolean tutorialOngoing = false;

    public PetTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Levels up to 6 start the step; above 6 the state is forced to FINAL_STEP without
        // starting, and the write is skipped when it is already final.
        if (globalLevel <= PetTutorial.UNLOCK_LEVEL) {
            start();
        } else {
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "pet_done");
            }
        }
    }

    @Override
    protected void onStart() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Example: level 5 locks the pet container; level 6 or higher unlocks it, whatever the
        // saved state.
        if (globalLevel < UNLOCK_LEVEL) {
            lock();
        } else {
            unlock();
        }
    }

    @Override
    public void lock() {
        PageManager.get(LootingPage.class).getPlayerEquipContainer().getLongPetItemContainer().setLocked(true);
    }

    @Override
    public void unlock() {
        PageManager.get(LootingPage.class).getPlayerEquipContainer().getLongPetItemContainer().setLocked(false);
    }

    @Override
    public void activate() {
        PageManager.get(LootingPage.class).getPlayerEquipContainer().getLongPetItemContainer().setLocked(false);
    }

    @EventHandler
    public void onCustomPageClosed(CustomScreenClosedEvent event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        if (event.getAClass() == LevelCompleteRewardsDropScreen.class) {
            // Only at state 1: closing the level-complete rewards screen unlocks the container and
            // points at the loot button, both deferred to the next frame.
            if (softTutorialManager.getState(stepName) == UNLOCKED_STEP) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        unlock();
                        showArrowOnLootingButton();
                    }
                });
            }
        } else if (event.getAClass() == ChestOpenScreen.class) {
            // after the chest is opened at the summon step, show the pet dialog and finish
            if (softTutorialManager.getState(stepName) == SUMMON_STEP) {
                // Every open dialog is closed before PetDialog is shown, and FINAL_STEP is written
                // only after that.
                DialogManager.closeAll();
                DialogManager.get(PetDialog.class).show();
                softTutorialManager.setState(stepName, FINAL_STEP, "pet_done");
            }
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        int state = softTutorialManager.getState(stepName);
        if (event.getState() == Navigation.NavigationState.HOME) {
            // States 1 and 2 re-post the loot-button arrow on each return home. State 0 only
            // advances to 1 without an arrow; the arrow then comes from closing the rewards screen
            // or from the next return home.
            if (state > 0 && state < FINAL_STEP) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnLootingButton();
                    }
                });
            } else if (state == 0) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "unlock_pet");
            }
        }
    }

    @EventHandler
    public void onPageOPen(PageOpenedEvent event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;

        if (event.getAClass() != LootingPage.class) {
            return;
        }


        int state = softTutorialManager.getState(stepName);

        // Any state below 3, including 0, posts the pet arrow when the looting page opens.
        if (state < FINAL_STEP) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnPetButton();
                }
            });
        }
    }

    @EventHandler
    public void onDialogCloseComplete(DialogClosed dialogClosed) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        if (dialogClosed.getAClass().equals(MissionLootDropDialog.class)) {
            int state = softTutorialManager.getState(stepName);
            // Retries only a postponed arrow, so closing the loot drop dialog without an earlier
            // postponement shows nothing.
            if ((state < FINAL_STEP) && isPetButtonArrowPostponed) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnPetButton();
                    }
                });
            }
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete dialogShowComplete) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        if (dialogShowComplete.getAClass().equals(PetsChestDialog.class)) {
            int state = softTutorialManager.getState(stepName);
            if ((state < FINAL_STEP)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnChestButton();
                    }
                });
            }
        } else if (dialogShowComplete.getAClass().equals(PetDialog.class)) {
            // PetDialog appearing at level 6 finishes the tutorial whatever the current state,
            // even 0.
            softTutorialManager.setState(stepName, FINAL_STEP, "pet_done");
        }
    }

    private void showArrowOnLootingButton() {
        NavigationBottomPanelButton lootButton = GameUI.get().getBaseUILayout().getBottomPanel().getLootButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        // Passes 90 here against 180 for the pet and chest arrows. Besides its own one-shot
        // listener, the button also gets the listener from UIUtils.getHighlightCancelListener.
        highlightSystem.showArrow(UIUtils.findCell(lootButton), 90, 100);
        lootButton.addListener(UIUtils.getHighlightCancelListener(lootButton));

        lootButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();
                lootButton.removeListener(this);
            }
        });
    }

    private void showArrowOnPetButton() {
        // While the loot drop dialog is shown, no arrow is drawn; the flag is raised instead and
        // cleared only once the arrow is actually shown.
        if (DialogManager.get(MissionLootDropDialog.class).isShown()) {
            isPetButtonArrowPostponed = true;
            return;
        }

        isPetButtonArrowPostponed = false;

        LongPetItemContainer longPetItemContainer = PageManager.get(LootingPage.class).getPlayerEquipContainer().getLongPetItemContainer();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(longPetItemContainer), 180, 100);

        longPetItemContainer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();
                longPetItemContainer.removeListener(this);

                // The only place state 2 is written; the highlight is cleared first.
                softTutorialManager.setState(stepName, SUMMON_STEP, "pet_summon");
            }
        });
    }

    private void showArrowOnChestButton() {
        CostOffsetButton basicChestDrawButton = DialogManager.get(PetsChestDialog.class).getBasicChestDrawButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(basicChestDrawButton), 180, 100);

        // Clicking the draw button only clears the arrow; the state stays 2 until ChestOpenScreen
        // closes or PetDialog is shown.
        basicChestDrawButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();
                basicChestDrawButton.removeListener(this);
            }
        });
    }

    public static boolean isLocked() {
        // Static check straight on the saved softTutorialStates under KEY, defaulting to 0, so it
        // is true for state 0 or a missing entry and works without an instance.
        return API.get(SaveData.class).get().softTutorialStates.get(KEY, 0) == 0;
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }
}
