/*
 * Ties the shared win/lose screen to library run mode through LibraryRunSystem and LibraryRunPage.
 * After a win it also tells the run page whether to play its transition when it appears again.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LibraryRunPage;

public class LibraryRunWinLoseScreen extends AWinLoseScreen {
    @Override
    protected boolean hasReachedEnd() {
        // A static check on the system class; no instance is fetched here.
        return LibraryRunSystem.allLevelsCompleted();
    }

    @Override
    protected void onNextFight() {
        final LibraryRunSystem libraryRunSystem = API.get(LibraryRunSystem.class);
        libraryRunSystem.performTransactionAndStartFight();
    }

    @Override
    protected void onLeaveWin() {
        // The transition flag is set only while levels remain. It is set before the page closes,
        // so the library run page has it when it shows again.
        if(!hasReachedEnd()) {
            PageManager.get(LibraryRunPage.class).setShowTransition(true);
        }
        hide();
        PageManager.close();
    }

    @Override
    protected void onLeaveLose() {
        // After a loss the current page is closed and the library run page is opened.
        PageManager.close();
        PageManager.show(LibraryRunPage.class);
    }

    @Override
    protected RewardPayload getClaimedRewardPayload() {
        // Shows the reward the system recorded for the previous fight.
        return API.get(LibraryRunSystem.class).getPreviousRewardPayload();
    }
}
