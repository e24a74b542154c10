/*
 * Ties the shared win/lose screen to pet run mode through PetRunSystem and PetRunPage. It also
 * posts a global audio event each time the screen is shown.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.petrun.PetRunPage;

public class PetRunWinLoseScreen extends AWinLoseScreen {
    @Override
    protected boolean hasReachedEnd() {
        // Unlike the level-list modes, the end here is the level cap reported by the PetRunSystem
        // instance.
        return API.get(PetRunSystem.class).reachedLevelCap();
    }

    @Override
    protected void onNextFight() {
        final PetRunSystem petRunSystem = API.get(PetRunSystem.class);
        // The system performs its transaction and starts the next fight.
        petRunSystem.performTransactionAndStartFight();
    }

    @Override
    protected void onLeaveWin() {
        hide();
        PageManager.close();
    }

    @Override
    protected void onLeaveLose() {
        // After a loss the current page is closed and the pet run page is opened.
        PageManager.close();
        PageManager.show(PetRunPage.class);
    }

    @Override
    public void show() {
        // The base show runs first, then the audio event is posted.
        super.show();
        AudioManager.controller().postGlobalEvent(2052118314L);
    }

    @Override
    protected RewardPayload getClaimedRewardPayload() {
        // Shows the reward the system recorded for the previous fight.
        return API.get(PetRunSystem.class).getPreviousRewardPayload();
    }
}
