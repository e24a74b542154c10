/*
 * Uses the same 0/1/2 state scheme, but goes from 0 to 2 in a single slot-upgrade event once the
 * slot at index 0 reaches level 15 during global level 4. activate looks up the flagship rush
 * controller from the global rush system and initialises its button. lock and unlock do nothing,
 * so below the level no button is set up. Reaching level 4 also unlocks the flagship events
 * feature on the player data, apart from the saved state. isInLockedStage and isUnlocked let other
 * code query progress without an instance.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;

/**
 * This tutorial makes the flagship button appear
 * when the player is at the unlock level.
 * On that level the first slot has to reach a required level,
 * after which the flagship button is initialized.
 */
public class FlagshipButtonAppearTutorial extends ASoftTutorialStep implements INavigable {

    public static final String KEY = "flagship_button_tutorial";

    public static final int UNLOCK_LEVEL = 4;
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP = 2;

    private static final int UNLOCK_SLOT_INDEX = 0;
    private static final int UNLOCK_SLOT_LEVEL = 15;

    public FlagshipButtonAppearTutorial() {
        super(KEY);
    }


    @Override
    public void initOnStart() {
        if(((PlayerData) API.get(SaveData.class).get()).globalLevel <= UNLOCK_LEVEL) {
            start();
        } else {
            // Above level 4, start is not called, so activate does not run from here. Only the
            // saved state is forced to 2.
            if(softTutorialManager.getState(stepName) != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "flagship_button_finished");
            }
        }
    }

    @Override
    protected void onStart() {
        int playerLevel = ((PlayerData)API.get(SaveData.class).get()).globalLevel;
        if(playerLevel < UNLOCK_LEVEL) {
            lock();
        } else if(playerLevel == UNLOCK_LEVEL) {
            // At level 4 with state 0, unlock does nothing, so the button waits for the slot
            // condition. States 1 and 2 initialise it right away.
            if(softTutorialManager.getState(stepName) == LOCKED_STEP) {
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
        // Not needed
    }

    @Override
    public void unlock() {
        // Not needed
    }

    @Override
    public void activate() {
        FlagshipRushController flagshipRushController = API.get(GlobalRushSystem.class).getSingletonController(FlagshipRushController.class);

        // If the rush system has no flagship controller, nothing is initialised and no error is
        // raised.
        if(flagshipRushController == null) return;

        flagshipRushController.initButton();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded event) {
        SaveData  saveData = API.get(SaveData.class);
        if(((PlayerData)saveData.get()).globalLevel != UNLOCK_LEVEL) return;

        int index = GameData.get().getSlotIndexByName(event.getSlotId());
        // Reads the upgraded slot's saved level by its id, defaulting to 0.
        int slotLevel = saveData.getSlotLevels().get(event.getSlotId(), 0);

        int tutorialState = softTutorialManager.getState(stepName);
        // Example: slot index 0 upgraded to level 15 with state 0 saves state 1, then state 2,
        // each with its own label, and then initialises the button. Later upgrades see state 2 and
        // do nothing.
        if(tutorialState == LOCKED_STEP && index == UNLOCK_SLOT_INDEX && slotLevel >= UNLOCK_SLOT_LEVEL) {
            softTutorialManager.setState(stepName, UNLOCKED_STEP, "flagship_button_highlight");
            softTutorialManager.setState(stepName, FINAL_STEP, "flagship_button_finished");
            activate();
        }
    }

    @EventHandler
    public void onLevelUp(LevelUpEvent event) {
        PlayerData playerData = API.get(SaveData.class).get();

        // Checks the saved global level when any level-up event arrives. The feature is unlocked
        // only when that level is exactly 4.
        if(playerData.globalLevel == UNLOCK_LEVEL) {
            playerData.unlockFeature(UnlockFeaturePayload.Feature.FLAGSHIP_EVENTS);
        }
    }

    public static boolean isInLockedStage() {
        SaveData saveData = API.get(SaveData.class);
        if(((PlayerData)saveData.get()).globalLevel != UNLOCK_LEVEL) return false;

        // Slot levels are keyed by name, so index 0 is first resolved to its slot name.
        String unlockSlotName = GameData.get().getSlotNameByIndex(UNLOCK_SLOT_INDEX);
        int currentLevel = API.get(SaveData.class).get().getMainGameLevelData().getSlotLevels().get(unlockSlotName, 0);
        boolean locked = false;
        // Example: at global level 4, slot level 14 returns true and 15 or more returns false. Any
        // global level other than 4 returns false.
        if(currentLevel < UNLOCK_SLOT_LEVEL) {
            locked = true;
        }

        return locked;
    }

    public static boolean isUnlocked() {
        // True for saved states 1 and 2. A missing entry defaults to 0 and gives false.
        return ((PlayerData) API.get(SaveData.class).get()).softTutorialStates.get(KEY, 0) >= 1;
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }
}
