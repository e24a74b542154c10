/*
 * Controls visibility and first-time highlighting of the ASM LTE open button around global level
 * UNLOCK_LEVEL. Below that level the button is hidden; at or above it, it is shown. At that level,
 * the soft tutorial state moves from LOCKED_STEP to UNLOCKED_STEP when slot index 0 reaches
 * UNLOCK_SLOT_LEVEL. A later home navigation points an arrow at the button, and clicking it sets
 * FINAL_STEP and completes the step. The static helpers let other code ask the same questions from
 * saved data alone.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushUIController;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;

public class ASMLteButtonAppearTutorial extends ASoftTutorialStep implements INavigable {

	public static final String KEY = "lte_button_tutorial";

	public static final int UNLOCK_LEVEL = 4;

	public static final int UNLOCK_SLOT_INDEX = 0;
	public static final int UNLOCK_SLOT_LEVEL = 15;

	public static final int LOCKED_STEP = 0;
	private static final int UNLOCKED_STEP = 1;
	private static final int FINAL_STEP = 2;

	public ASMLteButtonAppearTutorial() {
		super(KEY);
	}

	@Override
	public void initOnStart() {
		int currentMainLevel = API.get(SaveData.class).get().globalLevel;

		// Players already past the unlock level are marked FINAL_STEP directly, so they never get
		// the arrow; setState is skipped when the state is already final.
		if (currentMainLevel <= UNLOCK_LEVEL) {
			start();
		} else {
			if(softTutorialManager.getState(stepName) != FINAL_STEP) {
				softTutorialManager.setState(stepName, FINAL_STEP, "lte_button_finished");
			}
		}
	}

	@Override
	protected void onStart() {
		int currentMainLevel = API.get(SaveData.class).get().globalLevel;

		// Example: level 3 hides the button, level 4 shows it via unlock(), and level 5 shows it
		// via activate().
		if (currentMainLevel < UNLOCK_LEVEL) {
			lock();
		} else if (currentMainLevel == UNLOCK_LEVEL) {
			unlock();
		} else {
			activate();
		}
	}

	@Override
	public void lock() {
		GameUI.get().getBaseUILayout().getAsmLteOpenButton().setVisible(false);
	}

	@Override
	public void unlock() {
		GameUI.get().getBaseUILayout().getAsmLteOpenButton().setVisible(true);
	}

	@Override
	public void activate() {
		GameUI.get().getBaseUILayout().getAsmLteOpenButton().setVisible(true);
	}

	@EventHandler
	public void onNavigationComplete(NavigationCompletedEvent event) {
		SaveData data = API.get(SaveData.class);
		// Button state is re-evaluated on every navigation, before the level check.
		ASMRushUIController.reEvaluateASMButtonsState();

		if (data.get().globalLevel != UNLOCK_LEVEL) {
			return;
		}

		int state = softTutorialManager.getState(stepName);
		// The arrow is offered only when returning to HOME while the state is UNLOCKED_STEP, and
		// it is posted to run on a later frame.
		if (event.getState() == Navigation.NavigationState.HOME) {
			if (state == UNLOCKED_STEP) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						showArrowOnButton();
					}
				});
			}
		}

	}

	@EventHandler(priority = EventPriority.LOW)
	public void onSlotUpgradedEvent(SlotUpgraded event) {
		SaveData data = API.get(SaveData.class);
		if (data.get().globalLevel != UNLOCK_LEVEL) {
			return;
		}

		GameData gameData = GameData.get();
		int slotIndex = gameData.getSlotIndexByName(event.getSlotId());
		// Level is read from save data, defaulting to 0 when the slot has no entry.
		int level = data.getSlotLevels().get(event.getSlotId(), 0);

		// Example: at global level 4 with state 0, upgrading slot index 0 to 15 moves the state to
		// 1 and refreshes the button; reaching 14 does nothing. Because of >=, a later upgrade
		// still unlocks if the state is still 0.
		if(softTutorialManager.getState(stepName) == LOCKED_STEP && slotIndex == UNLOCK_SLOT_INDEX && level >= UNLOCK_SLOT_LEVEL) {
			softTutorialManager.setState(stepName, UNLOCKED_STEP, "lte_button_highlight");

			ASMRushUIController.reEvaluateASMButtonsState();
			GameUI.get().getBaseUILayout().getAsmLteOpenButton().updateButtonCell();
			activate();
		}
	}

	private void showArrowOnButton() {
		// If any of these checks fail, the state stays UNLOCKED_STEP and the next HOME navigation
		// tries again.
		if(PageManager.isAnyOpen()) return;
		ASMLTEOpenButton asmLteOpenButton = GameUI.get().getBaseUILayout().getAsmLteOpenButton();
		if (!asmLteOpenButton.isActive() || !asmLteOpenButton.getList().containsButton(asmLteOpenButton) || !asmLteOpenButton.isVisible()) {
			return;
		}
		if (CustomScreenManager.isAnyOpen()) {
			CustomScreenManager.closeAll();
		}

		// Constraints are enabled with zero transparency around the button, and the arrow is
		// placed on it.
		tutorialManager.getTutorialConstraints().setTransparency(0f);
		tutorialManager.enableConstraints(asmLteOpenButton, 100f);
		tutorialManager.showArrow(asmLteOpenButton, 180, 70f);

		asmLteOpenButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				tutorialManager.hideArrow();
				tutorialManager.disableConstraints();

				asmLteOpenButton.removeListener(this);

				// Final state is saved before complete(), so later navigations no longer match
				// UNLOCKED_STEP.
				softTutorialManager.setState(stepName, FINAL_STEP, "lte_button_finished");
				complete();
			}
		});
	}

	/**
	 * Returns true only at UNLOCK_LEVEL while slot index 0 is below UNLOCK_SLOT_LEVEL. Here the
	 * level is read from the main game level data, not from data.getSlotLevels().
	 */
	public static boolean isInLockedStage() {
		SaveData data = API.get(SaveData.class);
		if (data.get().globalLevel != UNLOCK_LEVEL) {
			return false;
		}

		GameData gameData = GameData.get();
		String slotName = gameData.getSlotNameByIndex(UNLOCK_SLOT_INDEX);
		int level = data.get().getMainGameLevelData().getSlotLevels().get(slotName, 0);

		if(level < UNLOCK_SLOT_LEVEL) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true above UNLOCK_LEVEL, false below it, and at UNLOCK_LEVEL true only when the
	 * saved soft state for KEY is not LOCKED_STEP; a missing entry counts as LOCKED_STEP.
	 */
	public static boolean conditionsMet() {
		SaveData saveData = API.get(SaveData.class);
		PlayerData data = saveData.get();
		if (data.globalLevel > UNLOCK_LEVEL) {
			return true;
		}
		if (data.globalLevel == UNLOCK_LEVEL) {
			ASaveData asaveData = API.get(ASaveData.class);
			int lteButtonTutorialState = asaveData.get().softTutorialStates.get(KEY, LOCKED_STEP);
			return lteButtonTutorialState != LOCKED_STEP;
		}
		return false;
	}

	@Override
	public boolean canNavigate() {
		return !isRegistered();
	}
}
