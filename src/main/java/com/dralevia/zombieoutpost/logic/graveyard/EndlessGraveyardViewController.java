/*
 * Drives the endless graveyard visuals from fight events. It flashes tactical abilities as they
 * fire, starts and ends the world and HUD transitions around the START and WAVE_TRANSITION states,
 * shows the win or lose screen, and refreshes the fight page's progress widget.
 */
package com.dralevia.zombieoutpost.logic.graveyard;

import com.dralevia.zombieoutpost.logic.graveyard.EndlessGraveyardFight.EndlessGraveyardFightState;
import com.dralevia.zombieoutpost.logic.graveyard.event.IEndlessGraveyardFightListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.worlds.EndlessGraveyardWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.EndlessGraveyardFightPage;
import com.dralevia.zombieoutpost.ui.winlosetable.EndlessGraveyardWinLoseScreen;

public class EndlessGraveyardViewController
		extends RealtimeFightViewController<EndlessGraveyardWorld, EndlessGraveyardUILayer>
		implements IEndlessGraveyardFightListener {

	public EndlessGraveyardViewController(EndlessGraveyardWorld world, EndlessGraveyardUILayer uiLayer) {
		super(world, uiLayer);
	}

	// ════════════════════════════════════════
	// CUSTOM: TACTICAL ACTIVATED (tactical abilities)
	// ════════════════════════════════════════

	@Override
	public void onTacticalLayerActivated(LFBoostContext context, TargetSelection resolvedSelection, LFBoostLayer layer, TacticalEffectData effect) {
		super.onTacticalLayerActivated(context, resolvedSelection, layer, effect);
		// Only tacticals with a name are flashed, and a null or empty name is skipped after the
		// base handling has run.
		String tacticalName = context.getTacticalName();
		if (tacticalName != null && !tacticalName.isEmpty()) {
			uiLayer.getTacticalAbilitiesContainer().boinkItem(tacticalName);
		}
	}

	// ════════════════════════════════════════
	// FIGHT STATE
	// ════════════════════════════════════════

	@Override
	public void onFightStateChanged(EndlessGraveyardFightState previous, EndlessGraveyardFightState newState) {
		// Entering START or WAVE_TRANSITION refreshes the ability container and begins both
		// transitions. For example, a change from WAVE_END_DELAY to WAVE_TRANSITION starts a
		// transition but ends none.
		switch (newState) {
			case START -> {
				uiLayer.getTacticalAbilitiesContainer().update();
				uiLayer.startTransition();
				world.startTransition();
			}
			case WAVE_TRANSITION -> {
				uiLayer.getTacticalAbilitiesContainer().update();
				uiLayer.startTransition();
				world.startTransition();
			}
		}
		// A null previous state returns early, so there is neither a transition end nor a progress
		// refresh.
		if (previous == null) {
			return;
		}
		// Leaving either movement state ends both transitions. For example, START to FIGHTING ends
		// the world transition first, then the HUD one, and then refreshes progress.
		if (previous == EndlessGraveyardFightState.WAVE_TRANSITION || previous == EndlessGraveyardFightState.START) {
			world.endTransition();
			uiLayer.endTransition();
		}
		refreshProgressWidget();
	}

	// ════════════════════════════════════════
	// VICTORY / DEFEAT
	// ════════════════════════════════════════

	@Override
	public void onVictory() {
		// The view is chosen before the screen is shown, so it opens already in the win layout.
		CustomScreenManager.get(EndlessGraveyardWinLoseScreen.class).setWinView();
		CustomScreenManager.show(EndlessGraveyardWinLoseScreen.class);
		refreshProgressWidget();
	}

	@Override
	public void onDefeat() {
		CustomScreenManager.get(EndlessGraveyardWinLoseScreen.class).setLoseView();
		CustomScreenManager.show(EndlessGraveyardWinLoseScreen.class);
		refreshProgressWidget();
	}

	// ════════════════════════════════════════
	// HELPERS
	// ════════════════════════════════════════

	private void refreshProgressWidget() {
		// The progress widget is only refreshed while the fight page is open, so events that
		// arrive after the page closes change nothing.
		if (!PageManager.isOpen(EndlessGraveyardFightPage.class)) {
			return;
		}
		EndlessGraveyardFightPage page = PageManager.get(EndlessGraveyardFightPage.class);
		page.updateProgressWidget(false);
	}
}
