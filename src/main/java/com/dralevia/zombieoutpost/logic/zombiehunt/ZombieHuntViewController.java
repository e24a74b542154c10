/*
 * Turns fight events into view and audio reactions. On state changes it handles the METROOOOOO and
 * WALKUP states. When a tactical layer fires it highlights the matching ability, and on victory or
 * defeat it posts an audio event and opens the win/lose screen in the right view. Every one of
 * these paths except tactical activation ends by refreshing the progress widget on the fight page,
 * if that page is open.
 */
package com.dralevia.zombieoutpost.logic.zombiehunt;

import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.worlds.ZombieHuntWorld;
import com.dralevia.zombieoutpost.logic.zombiehunt.event.IZombieHuntFightListener;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntFightPage;
import com.dralevia.zombieoutpost.ui.winlosetable.ZombieHuntWinLoseScreen;

public class ZombieHuntViewController extends RealtimeFightViewController<ZombieHuntWorld, ZombieHuntUILayer> implements IZombieHuntFightListener {


	public ZombieHuntViewController(ZombieHuntWorld world, ZombieHuntUILayer uiLayer) {
		super(world, uiLayer);
	}

	@Override
	public void onFightStateChanged(ZombieHuntFight.ZombieHuntFightState oldState, ZombieHuntFight.ZombieHuntFightState newState) {
		// Only METROOOOOO is handled here: the tactical container is refreshed before the world
		// plays its metro animation.
		switch (newState) {
			case METROOOOOO:
				getUiLayer().getTacticalAbilitiesContainer().update();
				world.playMetroAnimation();
				break;
		}
		if (newState == ZombieHuntFight.ZombieHuntFightState.WALKUP) {
			AudioManager.controller().postGlobalEvent(3606008800l);
		}
		// Runs on every state change, not only for the states handled above.
		refreshProgressWidget();
	}

	@Override
	public void onTacticalLayerActivated(LFBoostContext context, TargetSelection targetSelection, LFBoostLayer layer, TacticalEffectData effectData) {
		// The base behaviour runs first; the ability is highlighted only when the tactical has a
		// name, so null or empty names skip it.
		super.onTacticalLayerActivated(context, targetSelection, layer, effectData);
		String tacticalName = context.getTacticalName();
		if (tacticalName != null && !tacticalName.isEmpty()) {
			uiLayer.getTacticalAbilitiesContainer().boinkItem(tacticalName);
		}
	}

	@Override
	public void onVictory() {
		// Victory and defeat post the same event id and differ only in the view set on the
		// win/lose screen, which must be set before the screen is shown.
		AudioManager.controller().postGlobalEvent(3606008802l);
		CustomScreenManager.get(ZombieHuntWinLoseScreen.class).setWinView();
		CustomScreenManager.show(ZombieHuntWinLoseScreen.class);
		refreshProgressWidget();
	}
	@Override
	public void onDefeat() {
		AudioManager.controller().postGlobalEvent(3606008802l);
		CustomScreenManager.get(ZombieHuntWinLoseScreen.class).setLoseView();
		CustomScreenManager.show(ZombieHuntWinLoseScreen.class);
		refreshProgressWidget();
	}

	private void refreshProgressWidget() {
		// Fight events can arrive while the fight page is closed; in that case nothing is
		// refreshed.
		if (!PageManager.isOpen(ZombieHuntFightPage.class)) {
			return;
		}
		final ZombieHuntFightPage page = PageManager.get(ZombieHuntFightPage.class);
		page.updateProgressWidget(false);
	}
}
