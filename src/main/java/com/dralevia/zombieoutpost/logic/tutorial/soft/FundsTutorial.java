/*
 * Runs a three-state soft tutorial for the funds button in the main UI list, tied to global level
 * 4 and to the slot with id "hot-dog" reaching level 75. Unlock puts the button in the list but
 * keeps it locked by slot level. At level 4, a slot upgrade that meets the requirement moves state
 * 0 to 1, fully activates the button and notifies FundsManager. Opening the funds page at level 4
 * sets state 2 and calls complete. Above level 4, FundsManager is initialised and the step is
 * marked done at startup. Static helpers expose activation, completion and the slot requirement to
 * other code.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;

/**
 * The idea of this tutorial is to unlock PASS page for player and let him know about it
 *
 * This step works kind of differently than regular tutorials, current feature
 * is unlocked not with regular unlock workflow, but requires a slot to be upgraded to a certain level
 */
public class FundsTutorial extends ASoftTutorialStep implements INavigable {
    private static final String KEY = "pass_tutorial";
    public static final int UNLOCK_LEVEL = 4;

    /**
     * The button's slot lock uses UNLOCK_SLOT_INDEX, while the upgrade handler and
     * isSlotLevelRequirementFulfilled use UNLOCK_SLOT_ID.
     */
    public static final int UNLOCK_SLOT_LEVEL = 75;
    private static final String UNLOCK_SLOT_ID = "hot-dog";
    private static final int UNLOCK_SLOT_INDEX = 1;

    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;

    public FundsTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        if(API.get(SaveData.class).get().globalLevel <= UNLOCK_LEVEL) {
            start();
        } else {
            FundsManager fundsManager = API.get(FundsManager.class);
            // start is skipped above level 4, so activate never runs to initialise FundsManager.
            // It is initialised here instead.
            fundsManager.init();

            if(softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "open_pass");
                complete();
            }
        }
    }

    @Override
    protected void onStart() {
        int playerLevel = API.get(SaveData.class).get().globalLevel;
        if(playerLevel < UNLOCK_LEVEL) {
            lock();
        } else if(playerLevel == UNLOCK_LEVEL) {
            // State 0 shows the button still locked until slot index 1 reaches level 75. States 1
            // and 2 show it fully unlocked.
            if(softTutorialManager.getState(stepName) == LOCKED_STEP) {
                unlock();
            } else {
                activate();
            }
        }
        else if (playerLevel > UNLOCK_LEVEL) {
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "open_pass");
                complete();
            }
            activate();
        }

    }

    @Override
    public void lock() {
        MainUIIconButton button = GameUI.get().getBaseUILayout().getFundsButton();
        button.getList().removeButton(button);
    }

    @Override
    public void unlock() {
        MainUIIconButton button = GameUI.get().getBaseUILayout().getFundsButton();
        // Passes true to addButton, where DailyTasksTutorial passes false. lockBySlotLevel keeps
        // the button locked until slot index 1 reaches level 75.
        button.getList().addButton(button, true);
        button.lockBySlotLevel(UNLOCK_SLOT_INDEX, UNLOCK_SLOT_LEVEL);
    }

    @Override
    public void activate() {
        MainUIIconButton button = GameUI.get().getBaseUILayout().getFundsButton();
        button.getList().addButton(button);
        button.unlock();

        FundsManager fundsManager = API.get(FundsManager.class);
        // FundsManager.init runs on every activate, including from the slot upgrade handler.
        fundsManager.init();
    }


    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded event) {
        int step = softTutorialManager.getState(stepName);
        // Only state 0 reacts. Once state 1 is saved, later upgrades are ignored.
        if ( step != LOCKED_STEP) return;

        if(!event.getSlotId().equals(UNLOCK_SLOT_ID)) {
            return;
        }

        if(API.get(SaveData.class).get().globalLevel == UNLOCK_LEVEL) {
            if (isSlotLevelRequirementFulfilled()) {
                // Example: at level 4, hot-dog going from 74 to 75 saves state 1, activates the
                // button and reports the feature activated. The same upgrade at level 5 does
                // nothing, because initOnStart already set state 2.
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "unlock_pass");
                activate();


                FundsManager fundsManager = API.get(FundsManager.class);
                fundsManager.handleFeatureActivated();
            }
        }
    }

    public static boolean isSlotLevelRequirementFulfilled() {
        // Reads the main game level's slot levels by id, defaulting to 0 when the slot has no
        // entry.
        int slotLevel = API.get(SaveData.class).get().getMainGameLevelData().getSlotLevels().get(UNLOCK_SLOT_ID, 0);
        return slotLevel >= UNLOCK_SLOT_LEVEL;
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        softTutorialManager.getState(stepName);

    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        if (API.get(SaveData.class).get().globalLevel != UNLOCK_LEVEL) return;
        if(event.getAClass() == FundsPage.class) {
            // Any state below 2, including 0, jumps straight to 2 and calls complete when the
            // funds page opens at level 4.
            if(softTutorialManager.getState(stepName) < 2) {
                softTutorialManager.setState(stepName, 2, "open_pass");
                complete();
            }
        }

    }

    public static boolean isActivated() {
        return API.get(SaveData.class).get().softTutorialStates.get(KEY, 0) >= 1;
    }

    public static boolean isComplete() {
        return API.get(SaveData.class).get().softTutorialStates.get(KEY, 0) == FINAL_STEP;
    }

    public static boolean passedUnlockStep() {
        boolean result = false;

        // Ignores the saved state. Example: level 3 gives false, level 5 gives true, and level 4
        // depends on whether hot-dog is at level 75 or above.
        if(API.get(SaveData.class).get().globalLevel < UNLOCK_LEVEL) {
            result = false;
        } else if(API.get(SaveData.class).get().globalLevel > UNLOCK_LEVEL) {
            result = true;
        } else {
            result = isSlotLevelRequirementFulfilled();
        }

        return result;
    }

    @Override
    public boolean canNavigate() {
        // Unlike the other steps here, navigation depends on saved state 1 or higher, not on
        // registration.
        return isActivated();
    }
}
