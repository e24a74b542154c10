/*
 * Gathers the shop's notifications by registering five shop sub-providers as dependencies of this
 * provider with NotificationsManager, then subscribes to the event module so its handler receives
 * events. Its own state is recalculated through NotificationsManager only when the page being
 * closed is the shop page, and closing any other page is ignored.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.ChestsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.CurrenciesAndVouchersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.MissionOffersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.RepeatOffersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.SpecialOffersNotificationProvider;
import com.dralevia.zombieoutpost.ui.pages.ShopPage;

public class ShopNotificationProvider extends ANotificationProvider implements EventListener {

    public ShopNotificationProvider() {
        NotificationsManager.addDependency(this, SpecialOffersNotificationProvider.class);
        NotificationsManager.addDependency(this, MissionOffersNotificationProvider.class);
        NotificationsManager.addDependency(this, RepeatOffersNotificationProvider.class);
        NotificationsManager.addDependency(this, ChestsNotificationProvider.class);
        NotificationsManager.addDependency(this, CurrenciesAndVouchersNotificationProvider.class);

        API.get(EventModule.class).registerEventListener(this);

    }

    @EventHandler
    public void onPageClosed(PageClosedEvent pageClosedEvent) {
        // The class is compared with ==, so closing a subclass of ShopPage would not trigger the
        // refresh.
        if(pageClosedEvent.getAClass() == ShopPage.class) {
            NotificationsManager.updateNotificationState(this);
        }
    }

}
