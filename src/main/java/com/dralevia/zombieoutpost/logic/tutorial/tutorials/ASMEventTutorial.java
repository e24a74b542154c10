/*
 * Walks the player to the ASM event button once its feature is unlocked, using the base class step
 * counter as shared state. A feature activation moves the step to 1. While at step 1, either
 * returning to the home screen or closing the last page or dialog locks input for 0.3 s and then
 * tries to point an arrow at the button. Showing the ASM main dialog moves the step to 2, which is
 * also the complete step, so later navigation or page closes stop showing the arrow.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.features.ASMEventFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMMainDialog;

public class ASMEventTutorial extends AbstractTutorial {

	@Override
	protected String getName() {
		return "asm_events_tutorial";
	}

	/**
	 * Does nothing unless the button is active, still present in its button list and visible, so a
	 * hidden button gets no arrow and the next home navigation or page close tries again. The
	 * click listener removes itself, so it clears the highlight on the first click only.
	 */
	private void tryToShowArrowOnButton() {
		ASMLTEOpenButton asmLteOpenButton = GameUI.get().getBaseUILayout().getAsmLteOpenButton();
		if(asmLteOpenButton.isActive() && asmLteOpenButton.getList().containsButton(asmLteOpenButton) && asmLteOpenButton.isVisible()) {
			HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
			highlightSystem.showArrow(UIUtils.findCell(asmLteOpenButton), 180, 100);

			asmLteOpenButton.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					highlightSystem.disableHighlight();
					asmLteOpenButton.removeListener(this);
				}
			});
		}
	}

	@EventHandler
	public void onFeatureActivated (FeatureActivatedEvent event) {
		if(event.getFeature() instanceof ASMEventFeature) {
			setStep(1);
		}
	}

	@EventHandler
	public void onNavigationComplete (NavigationCompletedEvent event) {
		// Step 0 (feature not active yet) and step 2 (dialog already opened) both skip the hint.
		if(getStep() != 1) return;

		Navigation.NavigationState state = event.getState();
		if(state == Navigation.NavigationState.HOME) {
			// Input stays locked for the 0.3 s delay and is re-enabled inside the task before the
			// arrow check runs, so the check cannot leave input disabled.
			GameUI.get().setStageInputEnabled(false);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					GameUI.get().setStageInputEnabled(true);
					tryToShowArrowOnButton();
				}
			}, 0.3f);
		}
	}

	@EventHandler
	public void onDialogOpen (DialogShowComplete event) {
		// No step check here, so showing this dialog sets step 2 even if the step is still 0.
		if(event.getAClass() == ASMMainDialog.class) {
			setStep(2);
		}
	}

	@EventHandler
	public void onPageClosed (PageClosedEvent event) {
		if(getStep() != 1) return;

		// Pages and dialogs can close in any order; the arrow is only tried once both kinds are
		// gone.
		if(allDialogsAndPagesAreClosed()) {
			GameUI.get().setStageInputEnabled(false);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					GameUI.get().setStageInputEnabled(true);
					tryToShowArrowOnButton();
				}
			}, 0.3f);
		}
	}

	private boolean allDialogsAndPagesAreClosed () {
		// True only when no dialog is visible and no page is current.
		return !DialogManager.hasVisibleDialogs() && PageManager.getCurrentPage() == null;
	}

	@Override
	protected void evaluate() {

	}

	@Override
	protected int getCompleteStep() {
		return 2;
	}
}
