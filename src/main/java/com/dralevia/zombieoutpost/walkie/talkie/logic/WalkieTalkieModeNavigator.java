/*
 * Static helpers that move the player into loot or trade mode from whichever state they are in.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic;

import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;

public final class WalkieTalkieModeNavigator {

	private WalkieTalkieModeNavigator() {
	}

	public static void goToLootMode() {
		// At home, the looting page opens only if it is not already open. From elsewhere, the game
		// travels home first and shows the page in the arrival callback.
		if (Navigation.currentState() == Navigation.NavigationState.HOME) {
			if (!PageManager.isOpen(LootingPage.class)) {
				PageManager.show(LootingPage.class);
			}
		} else {
			GameLogic.travelToHomeWorld(() -> PageManager.show(LootingPage.class), true);
		}
	}

	public static void goToTradeMode() {
		// The checks run in priority order: already trading does nothing, a level entered before
		// goes straight there, a shortcut skips the roadmap, and otherwise the roadmap page opens.
		if (Navigation.currentState() == Navigation.NavigationState.TRADE) {
			return;
		}

		if (TradeLevelManager.hasEnteredCurrentLevelBefore()) {
			GameLogic.travelToCurrentTrade(true);
			return;
		}

		if (TradeLevelManager.shouldSkipRoadmapForCurrentTradeShortcut()) {
			// Dialogs are closed before leaving so that none stay over the next screen.
			DialogManager.closeAll();
			TradeLevelManager.onTravelClicked();
			return;
		}

		DialogManager.closeAll();
		PageManager.show(TradeRoadmapPage.class);
	}
}
