/*
 * Sets a count of 1 when the player has reached global level 5, is not on a desktop build and has
 * no linked auth account, and 0 otherwise. The provider registers itself for events at
 * construction. It asks NotificationsManager to recompute its state after each completed
 * navigation and each user login, so the flag clears once linking succeeds.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.burger;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.auth.UserLoggedIn;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class AccountNotificationProvider extends ANotificationProvider implements EventListener {
    public AccountNotificationProvider () {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    public INotificationProvider.Priority getMinPriority () {
        return INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount () {
        // Reset first so the early return for low levels leaves 0 rather than the previous count.
        notificationCount = 0;
        PlayerData playerData = API.get(SaveData.class).get();
        if(playerData.globalLevel < 5) return; //Show after 5 level up :)

        boolean isLinked = API.get(PlatformUtils.class).Auth().isLinkedToAny();
        boolean isDesktop = Gdx.app.getType() == Application.ApplicationType.Desktop;
        // Desktop builds never show the flag, linked or not; level 4 or below never reaches this
        // check.
        if(!isDesktop && !isLinked) {
            notificationCount = 1;
        }
    }

    @EventHandler
    public void onLevelStartedEvent (NavigationCompletedEvent event) {
        NotificationsManager.updateNotificationState(AccountNotificationProvider.class);
    }

    @EventHandler
    public void onUserLoggedIn(UserLoggedIn event) {
        NotificationsManager.updateNotificationState(AccountNotificationProvider.class);
    }
}
