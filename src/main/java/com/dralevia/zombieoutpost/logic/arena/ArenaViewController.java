/*
 * Shows an arena fight as a listener on ArenaFight: it reacts to state changes, spawns fighter
 * entities with optional name labels and pulses tactical icons when left-side tacticals fire. On
 * victory or defeat it posts a global audio event and opens the win/lose screen filled from
 * ArenaManager's last result, or returns to the arena page when there is none.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.winlosetable.ArenaWinLoseScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArenaViewController extends RealtimeFightViewController<ArenaFightWorld, ArenaUILayer> implements IArenaFightListener {

    private static final Logger log = LoggerFactory.getLogger(ArenaViewController.class);

    public ArenaViewController(ArenaFightWorld world, ArenaUILayer layer) {
        super(world, layer);
    }

    @Override
    public void onFightStateChanged(ArenaFightStates oldState, ArenaFightStates newState) {

        // Only START refreshes the tactical container and PRE_START_DELAY starts the world's light
        // show; other states are ignored.
        switch (newState) {
            case START:
                getUiLayer().getTacticalAbilitiesContainer().update();
                break;
            case PRE_START_DELAY:
                world.doTheLightShow();
                break;
        }
    }

    @Override
    protected LiveFighterEntity spawnFighter(LiveFighter fighter) {
        LiveFighterEntity entity = super.spawnFighter(fighter);

        // A fighter with a null username spawns without a name label.
        if(fighter.getUsername() != null) {
            uiLayer.attachUserName(entity);
        }

        return entity;
    }

    @Override
    public void onTacticalLayerActivated(LFBoostContext context, TargetSelection target, LFBoostLayer layer, TacticalEffectData effectData) {
        // The base handling runs first, then the extra left-side icon pulse.
        super.onTacticalLayerActivated(context, target, layer, effectData);

        final String name = context.getTacticalName();
        // Needs a non-empty tactical name and a source fighter; the pulse is limited to the left
        // side, matching the container built from the left tacticals manager.
        if (name != null && !name.isEmpty() && context.getSource() != null) {
            if (context.getSource().isRight() == false) {
                uiLayer.getTacticalAbilitiesContainer().boinkItem(name);
            }
        }
    }

    @Override
    public void onVictory() {
        // The global audio event is posted before the win/lose screen is shown.
        AudioManager.controller().postGlobalEvent(4277490449L);
        showWinLoseScreen();
    }

    @Override
    public void onDefeat() {
        AudioManager.controller().postGlobalEvent(3564983562L);
        showWinLoseScreen();
    }

    private void showWinLoseScreen() {
        ArenaManager arenaManager = API.get(ArenaManager.class);

        // Without a stored result the current page is closed and the arena page shown, so the
        // player is not left on the fight page.
        ArenaFightResult lastResult = arenaManager.getLastResult();
        if (lastResult == null) {
            PageManager.close();
            PageManager.show(ArenaPage.class);
            log.info("Error, last result is null");
            return;
        }

        ArenaWinLoseScreen winLoseScreen = CustomScreenManager.get(ArenaWinLoseScreen.class);
        // Data is set on the screen instance before show so it renders this result.
        winLoseScreen.setData(lastResult);

        CustomScreenManager.show(ArenaWinLoseScreen.class);
    }

}
