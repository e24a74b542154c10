/*
 * Ties the shared win/lose screen to zombie hunt mode through ZombieHuntSystem and ZombieHuntPage.
 * The reward shown is looked up by the index of the latest win, read from save data.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.ZombieHuntPage;

public class ZombieHuntWinLoseScreen extends AWinLoseScreen {
    @Override
    protected boolean hasReachedEnd() {
        return ZombieHuntSystem.allLevelsCompleted();
    }

    @Override
    protected void onNextFight() {
        final ZombieHuntSystem zombieHuntSystem = API.get(ZombieHuntSystem.class);
        zombieHuntSystem.performTransactionAndStartFight();
    }

    @Override
    protected void onLeaveWin() {
        if(!hasReachedEnd()) {
            // The transition flag is set only while levels remain, and before closing, so the
            // zombie hunt page has it when it shows again.
            PageManager.get(ZombieHuntPage.class).setShowTransition(true);
        }
        hide();
        PageManager.close();
    }

    @Override
    protected void onLeaveLose() {
        // After a loss the current page is closed and the zombie hunt page is opened.
        PageManager.close();
        PageManager.show(ZombieHuntPage.class);
    }

    @Override
    protected RewardPayload getClaimedRewardPayload() {
        final SaveData saveData = API.get(SaveData.class);
        // Win count minus one gives the index of the most recent win; for example, a win count of
        // 3 gives index 2, and the combined payload at that index is returned.
        final int aIndex = saveData.get().getZombieHuntSaveData().getWinCount() - 1;
        return API.get(ZombieHuntSystem.class).getCombinedPayload(aIndex);
    }
}
