/*
 * Drives the on-screen side of a clan fight: it listens for fight events, tags spawned fighters
 * with their usernames, and opens the win/lose screen when the fight ends. Both outcome callbacks
 * show the result that the brawl system expected from the recorded winner, not the callback that
 * fired, and each posts a global audio event that matches the outcome.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.guild.event.IGuildFightListener;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.worlds.ClanFightWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.winlosetable.ClanFightWinLoseScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanFightViewController extends RealtimeFightViewController<ClanFightWorld, ClanFightUILayer> implements IGuildFightListener {

    private static final Logger log = LoggerFactory.getLogger(ClanFightViewController.class);

    public ClanFightViewController(ClanFightWorld world, ClanFightUILayer uiLayer) {
        super(world, uiLayer);
    }

    @Override
    protected LiveFighterEntity spawnFighter(LiveFighter livefighter) {
        LiveFighterEntity ent = super.spawnFighter(livefighter);
        // Only fighters that carry a username get a name tag from the UI layer.
        if (livefighter.getUsername() != null) {
            uiLayer.attachUserName(ent);
        }

        return ent;
    }

    @Override
    public void onVictory() {
        showResult(API.get(ClanTotalBrawlSystem.class).getExpectedResult());
    }

    @Override
    public void onDefeat() {
        showResult(API.get(ClanTotalBrawlSystem.class).getExpectedResult());
    }

    private void showResult(FightSimResult.FightResult expectedResult) {
        FightSimResult result = new FightSimResult();
        // A missing expected result is shown as a loss, for example when the player's own clan
        // data was absent when the fight started.
        result.setFightResult(expectedResult != null ? expectedResult : FightSimResult.FightResult.LOSE);
        CustomScreenManager.get(ClanFightWinLoseScreen.class).setData(result);
        CustomScreenManager.show(ClanFightWinLoseScreen.class);

        // A null expected result also takes the non-win sound branch, so the sound matches the
        // loss shown on screen.
        if (expectedResult == FightSimResult.FightResult.WIN) {
            AudioManager.controller().postGlobalEvent(4277490449L);
        } else {
            AudioManager.controller().postGlobalEvent(3564983562L);
        }
    }

}
