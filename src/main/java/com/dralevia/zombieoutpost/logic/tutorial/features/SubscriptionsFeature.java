/*
 * Shows the subscriptions button in the base layout's icon list once the saved global level
 * reaches 2. initState sets ACTIVE or LOCKED from PlayerData. onLock removes the button from its
 * list, and onActivate adds it back and refreshes the subscriptions notification state. Activation
 * during play comes from the navigation handler when a player at exactly level 2 reaches HOME.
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
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.SubscriptionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class SubscriptionsFeature extends AbstractFeature {


	/**
	 * A globalLevel of 1 starts LOCKED, and 2 or more starts ACTIVE.
	 */
	public static final int GLOBAL_LEVEL = 2;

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
		MainUIIconButton subscriptionsButton = GameUI.get().getBaseUILayout().getSubscriptionsButton();
		subscriptionsButton.getList().removeButton(subscriptionsButton, false);
	}

	@Override
	protected void onActivate () {
		MainUIIconButton subscriptionsButton = GameUI.get().getBaseUILayout().getSubscriptionsButton();
		subscriptionsButton.getList().addButton(subscriptionsButton, false);

		// Runs after the button is back in its list, forcing the notification state for
		// SubscriptionsNotificationProvider to be recomputed at activation time.
		NotificationsManager.forceUpdateNotificationState(SubscriptionsNotificationProvider.class);
	}


	@EventHandler
	public void onNavigationComplete (NavigationCompletedEvent navigationCompletedEvent) {
		PlayerData playerData = API.get(SaveData.class).get();
		// Exact equality with 2 restricts this to the level where subscriptions open; higher
		// levels are handled by initState.
		if (playerData.globalLevel == GLOBAL_LEVEL && navigationCompletedEvent.getState() == Navigation.NavigationState.HOME) {
			activate();
		}
	}

	@Override
	protected String getName () {
		return "subscriptions_feature";
	}

	@Override
	public String getUnlockDescription () {
		return FeatureUnlockUtils.buildGlobalLevelUnlockText(GLOBAL_LEVEL);
	}
}
