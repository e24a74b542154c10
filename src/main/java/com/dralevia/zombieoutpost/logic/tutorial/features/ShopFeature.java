/*
 * Gates the shop behind the player's global level. initState picks ACTIVE or LOCKED from the saved
 * PlayerData. onLock and onActivate change the same two UI controls in opposite directions. A
 * navigation handler calls activate() when a player at exactly the required level returns home.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ShopFeature extends AbstractFeature {

	/**
	 * Minimum saved globalLevel for the shop: with 1, a save at level 0 starts LOCKED and a save
	 * at level 1 or higher starts ACTIVE.
	 */
	public static final int GLOBAL_LEVEL = 1;

	@Override
	protected void initState () {
		PlayerData playerData = API.get(SaveData.class).get();
		if (playerData.globalLevel >= GLOBAL_LEVEL) {
			setState(TutorialFeatureManager.FeatureState.ACTIVE);
		} else {
			setState(TutorialFeatureManager.FeatureState.LOCKED);
		}
	}

	@Override
	protected void onUnlock () {

	}

	@Override
	protected void onLock () {
		// Both the trade layout's shop slot and the base layout's shop button are changed here,
		// and onActivate reverses each of them.
		GameUI.get().getTradeUILayout().getBottomPanel().setShopButtonSlotEmpty(true);
		GameUI.get().getBaseUILayout().getBottomPanel().getShopButton().lockByText(I18NKeys.LOCKED_GRAY.getKey());
	}

	@Override
	protected void onActivate () {
		GameUI.get().getTradeUILayout().getBottomPanel().setShopButtonSlotEmpty(false);
		GameUI.get().getBaseUILayout().getBottomPanel().getShopButton().unlock();
	}


	@EventHandler
	public void onNavigationComplete (NavigationCompletedEvent navigationCompletedEvent) {
		PlayerData playerData = API.get(SaveData.class).get();
		// Using equality rather than >= limits this to the level where the shop opens; saves at
		// higher levels are already ACTIVE from initState.
		if (playerData.globalLevel == GLOBAL_LEVEL && navigationCompletedEvent.getState() == Navigation.NavigationState.HOME) {
			activate();
		}
	}

	@Override
	protected String getName () {
		return "shop-feature";
	}

	@Override
	public String getUnlockDescription () {
		return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
	}
}
