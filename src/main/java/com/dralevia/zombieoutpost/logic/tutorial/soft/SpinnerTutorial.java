/*
 * Gates the spinner button on global level and the level of the slot at index 2. Below level 4 the
 * button is removed from its list. At level 4 it is re-added and locked by slot index 2 at level
 * 75. Above level 4 the state is forced to final and the button is active. The state moves from 0
 * (locked) to 1 (unlocked by a slot upgrade), 2 (spinner page open with an arrow on its cost
 * button) and 3 (cost button clicked), which completes the step.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.pages.SpinnerPage;

public class SpinnerTutorial extends ASoftTutorialStep implements INavigable {

    private static final int UNLOCK_SLOT_INDEX = 2;
    public static final int UNLOCK_SLOT_LEVEL = 75;
    public static final int UNLOCK_LEVEL = 4;


    /**
     * These values are persisted; isComplete treats only 3 as done.
     */
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int PAGE_OPEN_STEP = 2;
    private static final int FINAL_STEP = 3;

    private static final String KEY = "spinner_tutorial";

    public SpinnerTutorial () {
        super(KEY);
    }

    @Override
    public void activate () {
        MainUIIconButton spinnerButton = GameUI.get().getBaseUILayout().getSpinnerButton();
        spinnerButton.setVisible(true);
        spinnerButton.unlock();
    }

    @Override
    public void lock () {
        MainUIIconButton spinnerButton = GameUI.get().getBaseUILayout().getSpinnerButton();
        // Lock removes the button from its list rather than hiding it, so unlock must add it back
        // before locking it.
        spinnerButton.getList().removeButton(spinnerButton);
    }

    @Override
    public void unlock () {
        MainUIIconButton spinnerButton = GameUI.get().getBaseUILayout().getSpinnerButton();
        spinnerButton.getList().addButton(spinnerButton, true);
        spinnerButton.lockBySlotLevel(UNLOCK_SLOT_INDEX, UNLOCK_SLOT_LEVEL);
    }

    @Override
    public void initOnStart () {
        // Mirrors the shop tutorial: players above level 4 are marked final without running the
        // steps.
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel <= UNLOCK_LEVEL) {
            start();
        } else {
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "open_spinner");
            }
        }
    }

    @Override
    protected void onStart () {
        int globalLevel = API.get(SaveData.class).get().globalLevel;

        if (globalLevel < UNLOCK_LEVEL) {
            lock();
        } else if (globalLevel == UNLOCK_LEVEL) {
            if (softTutorialManager.getState(stepName) == LOCKED_STEP) {
                unlock();
            } else {
                activate();
            }
        } else if (globalLevel > UNLOCK_LEVEL) {
            // Example: a level-5 player whose state is still 1 is moved to 3, and the button
            // becomes active.
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "open_spinner");
            }
            activate();
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded slotUpgraded) {
        int state = softTutorialManager.getState(stepName);

        SaveData saveData = API.get(SaveData.class);
        // Only runs at exactly level 4 while the state is 0, so once the state moves to 1 later
        // upgrades are ignored.
        if (API.get(SaveData.class).get().globalLevel == UNLOCK_LEVEL && state == LOCKED_STEP) {

            String slotId = slotUpgraded.getSlotId();

            // The slot id is mapped to its index so that only the index-2 slot counts. Example:
            // upgrading that slot to 75 sets the state to 1 and shows the button, while slot 1 at
            // level 80 does nothing.
            int slotIndex = GameData.get().getSlotIndexByName(slotId);

            // A missing entry counts as level 0.
            int slotLevel = saveData.getSlotLevels().get(slotId, 0);

            if (slotIndex == UNLOCK_SLOT_INDEX && slotLevel >= UNLOCK_SLOT_LEVEL) {
                // unlock
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "unlock_pass");
                activate();
            }
        }
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if (globalLevel != UNLOCK_LEVEL) {
            return;
        }

        if (event.getAClass() == SpinnerPage.class) {
            int state = softTutorialManager.getState(stepName);
            // Accepts states 1 and 2, so reopening the spinner page while at state 2 repeats the
            // state write and the arrow setup.
            if (state > LOCKED_STEP && state < FINAL_STEP) {
                softTutorialManager.setState(stepName, PAGE_OPEN_STEP, "spin_page_open");

                // The arrow setup is deferred with postRunnable until after this handler returns.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        showArrowOnSpinButton();
                    }
                });
            }
        }
    }

    private void showArrowOnSpinButton () {
        SpinnerPage spinnerPage = PageManager.get(SpinnerPage.class);

        CostOffsetButton costButton = spinnerPage.getCostButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(costButton), 90, 100);
        // Clicking the cost button sets state 3, clears the highlight and removes this listener,
        // so it acts only once. super.clicked keeps ClickListener's own handling.
        costButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                softTutorialManager.setState(stepName, FINAL_STEP, "spin_done");
                highlightSystem.disableHighlight();
                costButton.removeListener(this);
                complete();
            }
        });

    }

    /**
     * Reads saved data directly with a default of 0, so no instance is needed.
     */
    public static boolean isComplete() {
        PlayerData playerData = API.get(SaveData.class).get();

        int state = playerData.softTutorialStates.get(KEY, LOCKED_STEP);
        return state == FINAL_STEP;
    }

    @Override
    public boolean canNavigate () {
        int globalLevel = API.get(SaveData.class).get().globalLevel;

        // At level 4, once the state is past 0, navigation is allowed even while the step is
        // registered. In every other case it is allowed only when the step is unregistered.
        if (globalLevel == UNLOCK_LEVEL && softTutorialManager.getState(stepName) != LOCKED_STEP) {
            return true;
        }

        return !isRegistered();
    }
}
