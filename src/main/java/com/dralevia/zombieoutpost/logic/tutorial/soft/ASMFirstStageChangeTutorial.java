/*
 * When the ASM stage-change animation completes for global stage 1, it closes all UI and points an
 * arrow at the reward button in the ASM top panel's progress widget. The step field records
 * progress: 1 after the arrow is shown and 2 once ASMStageRewardsDialog finishes showing. The
 * reward button gets a listener that clears the highlight on its first click and then removes
 * itself.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMStageChangeAnimCompleteEvent;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMStageRewardsDialog;

public class ASMFirstStageChangeTutorial extends ASoftTutorialStep implements INavigable {

	/**
	 * Starts at Java's default 0, becomes 1 in suggestClickingOnRewardsButton and 2 in
	 * onDialogShowComplete.
	 */
	private int step;

	public ASMFirstStageChangeTutorial() {
		super("asm-first-stage-change-tutorial");
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onASMStageChangeAnimComplete(ASMStageChangeAnimCompleteEvent event) {
		// Only the change to global stage 1 starts the hint.
		if (event.getGlobalStage() != 1) {
			return;
		}

		// Everything is closed first so the reward button is on screen when the arrow is shown.
		GameUI.get().closeEverything();
		suggestClickingOnRewardsButton();
	}

	private void suggestClickingOnRewardsButton() {
		GameUI gameUI = GameUI.get();

		PressableTable rewardButton = gameUI.getAsmUILayout().getTopPanel().getProgressWidget().getRewardButton();
		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

		highlightSystem.showArrow(UIUtils.findCell(rewardButton), 270, 100f);

		// One-shot listener that hides the arrow on the first click.
		rewardButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				highlightSystem.disableHighlight();
				rewardButton.removeListener(this);
			}
		});

		step = 1;
	}


	@EventHandler
	public void onDialogShowComplete(DialogShowComplete dialogShowComplete) {
		// Dialog events are ignored until the arrow has been shown, and again after step reaches
		// 2.
		if (step != 1) return;

		if (dialogShowComplete.getAClass().equals(ASMStageRewardsDialog.class)) {
			step = 2;
		}
	}

	@Override
	public boolean canNavigate() {
		return !isRegistered();
	}

	@Override
	public void activate() {

	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}
}
