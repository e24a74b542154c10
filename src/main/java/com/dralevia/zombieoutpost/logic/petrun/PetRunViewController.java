/*
 * Turns pet-run fight state changes and results into visuals. It starts world and UI transitions
 * on the breakout and on wave transitions, ends them when leaving a wave transition, and shows the
 * win or lose screen on victory or defeat.
 */
package com.dralevia.zombieoutpost.logic.petrun;

import com.dralevia.zombieoutpost.logic.petrun.event.IPetRunFightListener;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.worlds.PetRunWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.petrun.PetRunFightingPage;
import com.dralevia.zombieoutpost.ui.winlosetable.PetRunWinLoseScreen;

public class PetRunViewController extends RealtimeFightViewController<PetRunWorld, PetRunUILayer> implements IPetRunFightListener {

	public PetRunViewController (PetRunWorld world, PetRunUILayer uiLayer) {
		super(world, uiLayer);
	}

	@Override
	public void onFightStateChanged (PetRunFight.PetRunFightState oldState, PetRunFight.PetRunFightState newState) {
		switch (newState) {
		// The breakout also plays the door opening before starting the same transition used
		// between waves.
		case BARN_BREAKOUT -> {
			world.playDoorOpen();
			uiLayer.startTransition();
			world.startTransition();
		}
		case WAVE_TRANSITION -> {
			uiLayer.startTransition();
			world.startTransition();
		}
		}

		// This is checked apart from newState, so the transitions end whatever state follows
		// WAVE_TRANSITION.
		if (oldState == PetRunFight.PetRunFightState.WAVE_TRANSITION) {
			world.endTransition();
			uiLayer.endTransition();
		}

		refreshProgressWidget();
	}

	@Override
	public void onVictory () {
		// The screen's view is set before the screen is shown.
		CustomScreenManager.get(PetRunWinLoseScreen.class).setWinView();
		CustomScreenManager.show(PetRunWinLoseScreen.class);
		refreshProgressWidget();
	}

	@Override
	public void onDefeat () {
		CustomScreenManager.get(PetRunWinLoseScreen.class).setLoseView();
		CustomScreenManager.show(PetRunWinLoseScreen.class);
		refreshProgressWidget();
	}

	private void refreshProgressWidget () {
		// The progress widget is updated only while the fighting page is open; otherwise nothing
		// happens.
		if (!PageManager.isOpen(PetRunFightingPage.class)) {
			return;
		}
		PetRunFightingPage page = PageManager.get(PetRunFightingPage.class);
		page.updateProgressWidget(false);
	}
}
