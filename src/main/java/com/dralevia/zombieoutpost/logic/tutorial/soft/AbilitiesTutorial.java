/*
 * Drives the "abilities" soft tutorial step. In the main game at save level 4, a slot upgrade that
 * brings the slot at index 2 to level 17 or more sets the step state to 1, hides popups and locks
 * the camera. The next time the abilities dialog finishes showing while the state is 1, camera
 * control is restored, tutorial constraints and the arrow are cleared, and the step completes. The
 * step state is the only thing shared between the two handlers.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.AbilitiesDialog;

public class AbilitiesTutorial extends ASoftTutorialStep {

    public AbilitiesTutorial() {
        super("abilities");
    }

    @Override
    protected void onStart() {
        // completes the step for players already at level 4 who have progressed into it
        if(API.get(SaveData.class).get().globalLevel >= 4) {
            // Together with the outer check, only a global level of exactly 4 reaches the state
            // test.
            if(API.get(SaveData.class).get().globalLevel == 4) {
                if(softTutorialManager.getState(this.stepName) >= 1) {
                    this.reportStepComplete();
                }
            }
        }
    }

    @Override
    public void removeLimitations() {
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onSlotUpgradedEvent (SlotUpgraded slotUpgraded) {
        SaveData saveData = API.get(SaveData.class);
        if (!API.get(GameLogic.class).isInMainGame()) return;
        if (saveData.get().level != 4) return;
        // State 0 means the step has not been triggered yet, so once it is set to 1, later
        // upgrades skip this branch.
        if (softTutorialManager.getState(stepName) == 0) {
            int slotIndexByName = GameData.get().getSlotIndexByName(slotUpgraded.getSlotId());
            // A slot with no saved level reads as 0, which fails the level 17 threshold.
            int level = saveData.getSlotLevels().get(slotUpgraded.getSlotId(), 0);
            if (slotIndexByName == 2 && level >= 17) {
                softTutorialManager.setState(stepName, 1);
                startTutorial();
            }
        }
    }

    private void startTutorial () {
        GameUI.get().hidePopups();
        // The camera stays locked until onDialogShowComplete turns controls back on.
        API.<World>get(World.class).getCameraController().setControls(false);
    }

    @EventHandler
    public void onDialogShowComplete (DialogShowComplete dialogShowComplete) {
        // The state check keeps an abilities dialog opened before the trigger from completing the
        // step.
        if (dialogShowComplete.getAClass() == AbilitiesDialog.class && softTutorialManager.getState(stepName) == 1) {
            API.<World>get(World.class).getCameraController().setControls(true);
            tutorialManager.disableConstraints();
            tutorialManager.hideArrow();
            tutorialManager.getTutorialConstraints().setTransparency(1f);
            this.reportStepComplete();
        }
    }
}
