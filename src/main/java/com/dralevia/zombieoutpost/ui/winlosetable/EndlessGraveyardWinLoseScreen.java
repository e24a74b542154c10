/*
 * Ties the shared win/lose screen to endless graveyard mode. Each hook that AWinLoseScreen calls
 * goes to EndlessGraveyardSystem or to page navigation: the end check, starting the next fight,
 * leaving after a win or a loss, and the reward shown.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.EndlessGraveyardPage;

public class EndlessGraveyardWinLoseScreen extends AWinLoseScreen {
    @Override
    protected boolean hasReachedEnd() {
        // A static check on the system class; no instance is fetched here.
        return EndlessGraveyardSystem.allLevelsCompleted();
    }

    @Override
    protected void onNextFight() {
        final EndlessGraveyardSystem endlessGraveyardSystem = API.get(EndlessGraveyardSystem.class);
        // The system performs its transaction and starts the fight; this screen does nothing else
        // for that step.
        endlessGraveyardSystem.performTransactionAndStartFight();
    }

    @Override
    protected void onLeaveWin() {
        hide();
        PageManager.close();
    }

    @Override
    protected void onLeaveLose() {
        // After a loss the current page is closed and the endless graveyard page is opened.
        PageManager.close();
        PageManager.show(EndlessGraveyardPage.class);
    }

    @Override
    protected RewardPayload getClaimedRewardPayload() {
        // Shows the reward the system recorded for the previous fight.
        return API.get(EndlessGraveyardSystem.class).getPreviousRewardPayload();
    }
}
