/*
 * Decides when the zombie pass button appears, and runs a soft tutorial that points at it. When
 * the remote config flag battle_pass_disabled is set, onStart removes the button and
 * onSlotUpgradedEvent does nothing. Below global level 3 the button is removed. At level 3, in the
 * main game, upgrading the fire-starter slot to level 70 or more initialises ZombiePassSystem and
 * shows the button with an arrow (state 1). Opening ZombiePassPage then finishes the tutorial
 * (state 2). Above level 3, onStart only initialises the system.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;

import java.util.Objects;

public class ZombiePassTutorial extends ASoftTutorialStep {

    /**
     * Together these constants set the trigger: global level exactly 3 and this slot at level 70
     * or higher.
     */
    public static final String BATTLE_PASS_UNLOCK_SLOT_NAME = "fire-starter";
    public static final int BATTLE_PASS_UNLOCK_LEVEL = 3;
    public static final int BATTLE_PASS_UNLOCK_SLOT_LEVEL = 70;

    private static final String STEP_NAME = "zombie-pass";
    /**
     * The value that onPageOpenedEvent stores when the page is opened; isComplete checks for it.
     */
    private static final int FINAL_STEP = 2;

    public ZombiePassTutorial() {
        super(STEP_NAME);
    }

    @Override
    protected void onStart() {
        // Returns before any ZombiePassSystem init, so the system is not initialised from here
        // while the flag is set.
        if (API.get(PlatformUtils.class).Firebase().getRCBoolean("battle_pass_disabled")) {
            MainUIIconButton zombiePassButton = GameUI.get().getMainLayout().getZombiePassButton();

            GameUI.get().getMainLayout().getBottomLeftDynamicButtonList().removeButton(zombiePassButton);
            return;
        }

        SaveData saveData = (SaveData) API.get(SaveData.class);
        if (saveData.get().globalLevel < BATTLE_PASS_UNLOCK_LEVEL) {
            MainUIIconButton zombiePassButton = GameUI.get().getMainLayout().getZombiePassButton();

            GameUI.get().getMainLayout().getBottomLeftDynamicButtonList().removeButton(zombiePassButton);
        } else if (saveData.get().globalLevel == BATTLE_PASS_UNLOCK_LEVEL) {
            // At the unlock level, a state below 1 means the trigger hasn't happened, so the
            // button stays hidden. State 1 or 2 means it has, so the system is initialised and the
            // button is added back without an arrow.
            if (softTutorialManager.getState(STEP_NAME) < 1) {
                MainUIIconButton zombiePassButton = GameUI.get().getMainLayout().getZombiePassButton();

                GameUI.get().getMainLayout().getBottomLeftDynamicButtonList().removeButton(zombiePassButton);
            } else {
                API.get(ZombiePassSystem.class).init();

                MainUIIconButton zombiePassButton = GameUI.get().getMainLayout().getZombiePassButton();

                GameUI.get().getMainLayout().getBottomLeftDynamicButtonList().addButton(zombiePassButton);
            }
        } else {
            // Above the unlock level, the system is initialised but the button list is left as it
            // is.
            API.get(ZombiePassSystem.class).init();
        }
    }

    /**
     * Reads the state straight from the save data, defaulting to 0, so no instance is needed. It
     * is true only for exactly FINAL_STEP.
     */
    public static boolean isComplete() {
        PlayerData playerData = API.get(SaveData.class).get();

        return playerData.softTutorialStates.get(STEP_NAME, 0) == FINAL_STEP;
    }

    private void startZombiePassTutorial() {
        GameUI.get().hidePopups();
        API.get(SaveData.class).save();

        MainUIIconButton zombiePassButton = GameUI.get().getMainLayout().getZombiePassButton();

        GameUI.get().getMainLayout().getBottomLeftDynamicButtonList().addButton(zombiePassButton, true);

        tutorialManager.showArrow(zombiePassButton, 45, 150);
        tutorialManager.getTutorialConstraints().setTransparency(0.5f);
        tutorialManager.enableConstraints(zombiePassButton, 70);
        API.get(World.class).getCameraController().setControls(false);

        // State 1 is what onPageOpenedEvent waits for, and it also stops onSlotUpgradedEvent from
        // starting the tutorial again.
        softTutorialManager.setState(stepName, 1, "show_zombie-pass");
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent pageOpenedEvent) {
        // Opening the page in any other state leaves the tutorial state unchanged.
        if (pageOpenedEvent.getAClass() == ZombiePassPage.class && softTutorialManager.getState(stepName) == 1) {

            tutorialManager.hideArrow();
            tutorialManager.getTutorialConstraints().setTransparency(1f);
            tutorialManager.disableConstraints();
            API.get(World.class).getCameraController().setControls(true);

            softTutorialManager.setState(stepName, 2, "open_zombie-pass");
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent(SlotUpgraded slotUpgraded) {
        // Checked again here, so the remote flag also blocks the tutorial from starting during a
        // session.
        if (API.get(PlatformUtils.class).Firebase().getRCBoolean("battle_pass_disabled")) {
            return;
        }
        SaveData saveData = API.get(SaveData.class);

        GameLogic gameLogic = API.get(GameLogic.class);

        if(!gameLogic.isInMainGame()) return;
        // Exact equality means players already above level 3 never trigger this; onStart
        // initialises the system for them instead.
        if(saveData.get().globalLevel != BATTLE_PASS_UNLOCK_LEVEL) return;

        if (softTutorialManager.getState(stepName) == 0) {
            int slotIndex = GameData.get().getSlotIndexByName(slotUpgraded.getSlotId());
            int slotLevel = saveData.getSlotLevels().get(slotUpgraded.getSlotId(), 0);

            // The slot name is resolved back from its index and compared with fire-starter. The
            // level test is at least 70, unlike the survey's exact match, so a jump from 69 to 72
            // still starts the tutorial.
            if (Objects.equals(GameData.get().getSlotNameByIndex(slotIndex), BATTLE_PASS_UNLOCK_SLOT_NAME) && slotLevel >= BATTLE_PASS_UNLOCK_SLOT_LEVEL) {
                API.get(ZombiePassSystem.class).init();
                startZombiePassTutorial();
            }
        }
    }

    @Override
    public void removeLimitations() {
        // Makes the button visible and re-enables camera controls, undoing the input limit set in
        // startZombiePassTutorial.
        GameUI.get().getMainLayout().getZombiePassButton().setVisible(true);
        API.get(World.class).getCameraController().setControls(true);
    }

}
