/*
 * Base for providers that badge one shop tab, using the parent's count over its dependencies, and
 * 0 while the tab is locked. Free offer dependencies are included only when their campaign is
 * placed on this tab. A post level up event forces the state to be recomputed.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.nav.PostLevelUpEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public abstract class AShopTabNotificationProvider  extends ANotificationProvider implements EventListener {

    protected AShopTabNotificationProvider () {
        // Registering in the base constructor means every tab subclass receives onPostLevelUp
        // without registering itself.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        // The lock check runs on every read, so a locked tab shows 0 even when a stored count
        // exists.
        if(!getShopTab().isUnlocked()) {
            return 0;
        }

        return super.getNotificationCount();
    }

    @Override
    protected boolean shouldIncludeDependency(INotificationProvider dependency) {
        boolean shouldInclude = true;

        // Example: free gems is a dependency of both the currencies tab and the pack offers tab,
        // but it counts only on the tab its placement names.
        if(dependency instanceof AFreeOfferNotificationProvider freeOfferNotificationProvider) {
            return freeOfferNotificationProvider.isPlacedOnShopTab(getShopTab());
        }

        // Dependencies that are not free offer providers are always included.
        return shouldInclude;
    }

    protected abstract ShopManager.ShopTab getShopTab ();

    @EventHandler
    public void onPostLevelUp (PostLevelUpEvent event) {
        NotificationsManager.forceUpdateNotificationState(this);
    }
}
