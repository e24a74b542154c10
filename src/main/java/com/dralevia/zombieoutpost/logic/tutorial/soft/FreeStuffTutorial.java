/*
 * Keeps the free-stuff button out of the top-left button list until the player's global level is
 * 3, then runs a soft tutorial that points at it. Saved step state 0 means not started, 1 means
 * the arrow is showing, and FINAL_STEP means finished. At level 3, upgrading slot index 2 to level
 * 20 or more moves state 0 to 1 and starts the arrow. Opening FreeStuffDialog in state 1 completes
 * the step, and onComplete writes the final state and undoes the camera lock, arrow and
 * constraints.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.dialogs.misc.FreeStuffDialog;

public class FreeStuffTutorial extends ASoftTutorialStep {

	/**
	 * Saved state meaning the step is finished; isComplete compares the stored value against it.
	 */
	private static final int FINAL_STEP = 2;

	public FreeStuffTutorial () {
		super(STEP_NAME);
	}

	private static final String STEP_NAME = "free-stuff";
	/**
	 * Below this global level onStart hides the button; above it onStart leaves the button as it
	 * is.
	 */
	public static final int FREE_STUFF_UNLOCK_LEVEL = 3;

	@Override
	protected void onStart () {
		super.onStart();
		if (((PlayerData) API.get(SaveData.class).get()).globalLevel < FREE_STUFF_UNLOCK_LEVEL) {
			final MainUIIconButton freeStuffButton = GameUI.get().getMainLayout().getFreeStuffButton();

			GameUI.get().getMainLayout().getTopLeftDynamicButtonList().removeButton(freeStuffButton);
		}

		if (((PlayerData) API.get(SaveData.class).get()).globalLevel == FREE_STUFF_UNLOCK_LEVEL) {
			// State 1 or 2 at start, for example after a restart while the arrow was up, re-adds
			// the button and finishes the step instead of replaying the arrow.
			if (softTutorialManager.getState(stepName) < 1) {
				final MainUIIconButton freeStuffButton = GameUI.get().getMainLayout().getFreeStuffButton();

				GameUI.get().getMainLayout().getTopLeftDynamicButtonList().removeButton(freeStuffButton);
			} else {
				final MainUIIconButton freeStuffButton = GameUI.get().getMainLayout().getFreeStuffButton();

				GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(freeStuffButton);
				reportStepComplete();
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onSlotUpgradedEvent (SlotUpgraded slotUpgradedEvent) {
		if (!API.get(GameLogic.class).isInMainGame()) return;

		// Only exactly level 3 counts, so an upgrade at level 4 returns here.
		if (((PlayerData) API.get(SaveData.class).get()).globalLevel != FREE_STUFF_UNLOCK_LEVEL) return;

		// Only state 0 can trigger, so later upgrades do not restart the tutorial.
		if (softTutorialManager.getState(stepName) == 0) {
			SaveData saveData = API.get(SaveData.class);
			int slotIndex = GameData.get().getSlotIndexByName(slotUpgradedEvent.getSlotId());
			// Slots never upgraded read as level 0.
			int level = saveData.getSlotLevels().get(slotUpgradedEvent.getSlotId(), 0);

			// Example: the slot at index 2 reaching level 20 starts the tutorial, while level 19
			// or any other slot does not.
			if (slotIndex == 2 && level >= 20) {
				// start
				softTutorialManager.setState(stepName, 1, "show_fs");
				startTutorial();
			}
		}
	}

	private void startTutorial () {
		GameUI.get().hidePopups();
		GameUI.get().hideDialogs();

		final MainUIIconButton freeStuffButton = GameUI.get().getMainLayout().getFreeStuffButton();
		GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(freeStuffButton, true);

		// The camera stays locked until removeLimitations turns controls back on.
		API.get(World.class).getCameraController().setControls(false);

		// The arrow, the 0.5 transparency and the 70-unit constraint around the button are applied
		// 0.3 seconds later on the libGDX Timer.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				tutorialManager.showArrow(freeStuffButton, 0, 165.0f);
				tutorialManager.getTutorialConstraints().setTransparency(0.5f);
				tutorialManager.enableConstraints(freeStuffButton, 70.0f);
			}
		}, 0.3f);

		// Saving here keeps state 1, so a later onStart finds state 1 and completes the step.
		API.get(SaveData.class).save();
	}

	@EventHandler
	public void onDialogShowComplete (DialogShowComplete dialogShowComplete) {
		if (((PlayerData) API.get(SaveData.class).get()).globalLevel != FREE_STUFF_UNLOCK_LEVEL) return;

		// Only FreeStuffDialog finishing its show while the arrow is up counts; other dialogs are
		// ignored.
		if (softTutorialManager.getState(stepName) == 1) {
			if (dialogShowComplete.getAClass() == FreeStuffDialog.class) {
				tutorialManager.hideArrow();
				tutorialManager.disableConstraints();
				reportStepComplete();
			}
		}
	}

	@Override
	protected void onComplete () {
		super.onComplete();
		softTutorialManager.setState(stepName, FINAL_STEP, "end_fs");
		removeLimitations();
	}

	@Override
	public void removeLimitations () {
		API.get(World.class).getCameraController().setControls(true);
		final MainUIIconButton freeStuffButton = GameUI.get().getMainLayout().getFreeStuffButton();
		GameUI.get().getMainLayout().getTopLeftDynamicButtonList().addButton(freeStuffButton);
		tutorialManager.hideArrow();
		tutorialManager.disableConstraints();
	}

	public static boolean isComplete () {
		// Reads the saved states directly with default 0, so a step never stored counts as not
		// complete.
		return ((PlayerData) API.get(SaveData.class).get()).softTutorialStates.get(STEP_NAME, 0) == FINAL_STEP;
	}
}
