/*
 * Drives the team brawl fight view. It reacts to arena fight state changes and attaches name tags
 * to spawned fighters that have a username. It passes each activated tactical's name to the UI
 * layer so the matching ability icon is highlighted. On victory or defeat it posts a sound event
 * and shows the result screen with the fight manager's pending result. If no result is there, it
 * closes the page and logs a warning.
 */
package com.dralevia.zombieoutpost.clanwar;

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
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.winlosetable.ClanWarTeamBrawlScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarTeamBrawlViewController extends RealtimeFightViewController<ArenaFightWorld, ClanWarTeamBrawlUILayer> implements IArenaFightListener {

    private static final Logger log = LoggerFactory.getLogger(ClanWarTeamBrawlViewController.class);

    public ClanWarTeamBrawlViewController(ArenaFightWorld arenaFightWorld, ClanWarTeamBrawlUILayer uiLayer) {
        super(arenaFightWorld, uiLayer);
    }

    @Override
    public void onFightStateChanged(ArenaFightStates oldState, ArenaFightStates newState) {
        // Only PRE_START_DELAY and START are handled; any other state passes through the switch
        // with no effect.
        switch (newState) {
            case PRE_START_DELAY:
                this.world.doTheLightShow();
                break;
            case START:
                // Refreshes the tactical strip when the fight starts; the call does nothing unless
                // the strip has been shown.
                getUiLayer().updateTacticalAbilities();
                break;
        }
    }

    @Override
    protected LiveFighterEntity spawnFighter(LiveFighter fighter) {
        LiveFighterEntity liveFighterEntity = super.spawnFighter(fighter);

        // Fighters without a username get no name tag.
        if (fighter.getUsername() != null) {
            uiLayer.attachUserName(liveFighterEntity);
        }
        return liveFighterEntity;
    }

    @Override
    public void onTacticalLayerActivated(LFBoostContext context, TargetSelection targetSelection, LFBoostLayer layer, TacticalEffectData config) {
        // The base handling runs first; then the tactical name and source fighter go to the UI
        // layer, which itself ignores right-side sources.
        super.onTacticalLayerActivated(context, targetSelection, layer, config);

        String tacticalName = context.getTacticalName();
        if (tacticalName != null && !tacticalName.isEmpty()) {
            uiLayer.boinkTacticalForSource(context.getSource(), tacticalName);
        }
    }

    @Override
    public void onVictory() {
        // Victory and defeat differ only in the global audio event posted before the shared result
        // flow.
        AudioManager.controller().postGlobalEvent(4277490449L);
        showPendingResultScreen();
    }

    @Override
    public void onDefeat() {
        AudioManager.controller().postGlobalEvent(3564983562L);
        showPendingResultScreen();
    }

    private void showPendingResultScreen() {
        ClanWarTeamBrawlFightManager fightManager = API.get(ClanWarTeamBrawlFightManager.class);
        // A missing fight manager is handled the same way as a missing pending result.
        ArenaFightResult result = fightManager == null ? null : fightManager.consumePendingResult();
        if(result != null) {
            // The screen gets this fight's result before it is shown, so it opens with that data.
            CustomScreenManager.get(ClanWarTeamBrawlScreen.class).setData(result);
            CustomScreenManager.show(ClanWarTeamBrawlScreen.class);
            return;
        }

        // With no result, the current page is closed and no result screen is shown.
        PageManager.close();
        log.warn("Unable to show team brawl fight result: pending result missing");
    }
}
