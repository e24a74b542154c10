/*
 * Reacts to arena fight events for a friendly duel shown on screen. It starts the world's light
 * show during the pre-start delay, refreshes the tacticals bar at fight start, labels fighters
 * that have a username, and highlights tacticals as they fire. Victory and defeat each post a
 * global audio event and then show the result screen built from FriendlyDuelManager's pending
 * result. The fight system's skipReplay also uses that result screen.
 */
package com.dralevia.zombieoutpost.logic.friendlyduel;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightStates;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.pvpfight.FriendlyDuelManager;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.winlosetable.FriendlyDuelScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FriendlyDuelViewController extends RealtimeFightViewController<ArenaFightWorld, FriendlyDuelUILayer>
        implements IArenaFightListener {

    private static final Logger log = LoggerFactory.getLogger(FriendlyDuelViewController.class);

    public FriendlyDuelViewController(ArenaFightWorld world, FriendlyDuelUILayer uiLayer) {
        super(world, uiLayer);
    }

    @Override
    public void onFightStateChanged(ArenaFightStates oldState, ArenaFightStates newState) {
        // Only PRE_START_DELAY and START are handled; every other state change is ignored.
        switch (newState) {
            case PRE_START_DELAY -> {
                world.doTheLightShow();
            }

            case START -> {
                getUiLayer().updateTacticalAbilities();
            }
        }
    }

    @Override
    protected LiveFighterEntity spawnFighter(final LiveFighter fighter) {
        LiveFighterEntity fighterEntity = super.spawnFighter(fighter);
        // Fighters without a username get no name label.
        if (fighter.getUsername() != null) {
            uiLayer.attachUserName(fighterEntity);
        }
        return fighterEntity;
    }

    @Override
    public void onTacticalLayerActivated(LFBoostContext context, TargetSelection sel, LFBoostLayer layer, TacticalEffectData effectData) {
        // The base handling runs first; then, if the tactical's id is non-empty, it is passed on
        // with the source fighter.
        super.onTacticalLayerActivated(context, sel, layer, effectData);
        String tacticalId = context.getTacticalName();
        if (tacticalId != null && !tacticalId.isEmpty()) {
            uiLayer.boinkTacticalForSource(context.getSource(), tacticalId);
        }
    }

    @Override
    public void onVictory() {
        AudioManager.controller().postGlobalEvent(4277490449L);
        showPendingResultScreen();
    }

    @Override
    public void onDefeat() {
        AudioManager.controller().postGlobalEvent(3564983562L);
        showPendingResultScreen();
    }

    /**
     * Takes the pending result from the manager. If the manager is absent or returns no result,
     * the page is closed and a warning is logged instead.
     */
    public void showPendingResultScreen() {
        FriendlyDuelManager friendlyDuelManager = API.get(FriendlyDuelManager.class);
        ArenaFightResult pendingResult = friendlyDuelManager == null
                ? null
                : friendlyDuelManager.consumePendingResult();

        if (pendingResult != null) {
            // The data is set before show, so the screen already holds this result when it
            // appears.
            CustomScreenManager.get(FriendlyDuelScreen.class).setData(pendingResult);
            CustomScreenManager.show(FriendlyDuelScreen.class);
        } else {
            PageManager.close();
            log.warn("Unable to show friendly duel result: pending result missing");
        }
    }
}
