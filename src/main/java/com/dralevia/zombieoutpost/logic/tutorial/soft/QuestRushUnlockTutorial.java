/*
 * Gates the rush icon button until, at global level 4, the slot at index 0 reaches level 15; the
 * state then jumps straight to final with no guided arrow. The lock, unlock and activate hooks all
 * ask RushListDialog and RushPopupButtonManager to re-evaluate their buttons, and unlock also ties
 * the rush icon to the slot level. The static isInLockedStage lets other code check the gate from
 * saved data alone.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.rush.RushPopupButtonManager;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;

public class QuestRushUnlockTutorial extends ASoftTutorialStep implements INavigable {
    public static final String KEY = "rush_tutorial";

    /**
     * Persisted state values; state 1 is only held between two consecutive writes in
     * onSlotUpgradedEvent.
     */
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;

    private static final int UNLOCK_SLOT_INDEX = 0;

    private static final int UNLOCK_SLOT_LEVEL = 15;

    public static final int UNLOCK_LEVEL = 4;

    public QuestRushUnlockTutorial() {
        super(KEY);
    }

    @Override
    public void initOnStart() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Levels up to 4 start the step; above 4 it is only marked final, and only when not
        // already final.
        if (globalLevel <= QuestRushUnlockTutorial.UNLOCK_LEVEL) {
            start();
        } else {
            if (softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "rush_button_finished");
            }
        }
    }

    @Override
    protected void onStart() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Example: level 3 calls lock; level 4 at state 0 calls unlock, which also slot-locks the
        // rush icon; level 4 at any later state, or level 5 and above, calls activate.
        if (globalLevel < UNLOCK_LEVEL) {
            lock();
        } else if (globalLevel == UNLOCK_LEVEL) { // lock on scene if state is not set to 1
            int state = softTutorialManager.getState(stepName);
            if (state == 0) {
                unlock();
            } else {
                activate();
            }
        } else {
            activate();
        }
    }

    @Override
    public void lock() {
        DialogManager.get(RushListDialog.class).evaluateButton();
        API.get(RushPopupButtonManager.class).evaluate();
    }

    @Override
    public void unlock() {
        DialogManager.get(RushListDialog.class).evaluateButton();
        API.get(RushPopupButtonManager.class).evaluate();

        GameUI.get().getBaseUILayout().getRushIconOffsetButton().lockBySlotLevel(UNLOCK_SLOT_INDEX, UNLOCK_SLOT_LEVEL);
        // Runs again after lockBySlotLevel, so the dialog's button is also evaluated once the slot
        // lock is set.
        DialogManager.get(RushListDialog.class).evaluateButton();
    }

    @Override
    public void activate() {
        DialogManager.get(RushListDialog.class).evaluateButton();
        API.get(RushPopupButtonManager.class).evaluate();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded event) {
        SaveData saveData = API.get(SaveData.class);
        if (saveData.get().globalLevel != UNLOCK_LEVEL) {
            return;
        }

        int slotIndexByName = GameData.get().getSlotIndexByName(event.getSlotId());
        // A slot with no saved level reads as 0.
        int slotLevel = saveData.getSlotLevels().get(event.getSlotId(), 0);

        if(softTutorialManager.getState(stepName) == 0 && slotIndexByName == UNLOCK_SLOT_INDEX) {
            if(slotLevel >= UNLOCK_SLOT_LEVEL) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "rush_button_highlight");
                // Both transitions are written in order, 0 to 1 to 2, before the buttons are
                // re-evaluated; later upgrades return early because the state is no longer 0.
                softTutorialManager.setState(stepName, FINAL_STEP, "rush_button_finished"); // instantly go to final step

                activate();
            }
        }
    }

    public static boolean isInLockedStage() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData.get().globalLevel != UNLOCK_LEVEL) {
            return false;
        }

        String slotNameByIndex = GameData.get().getSlotNameByIndex(UNLOCK_SLOT_INDEX);
        // Reads the level from the main game level data by the slot's name, defaulting to 0, and
        // ignores the tutorial state. At level 4, a slot level of 14 gives true and 15 gives
        // false; any other global level gives false.
        int slotLevel = saveData.get().getMainGameLevelData().getSlotLevels().get(slotNameByIndex, 0);
        return slotLevel < UNLOCK_SLOT_LEVEL;
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    public void onLevelLoaded() {

    }
}
