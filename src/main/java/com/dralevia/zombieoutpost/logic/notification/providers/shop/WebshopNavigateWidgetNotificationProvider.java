/*
 * Shows one notification for the webshop navigation widget when the widget is not in cooldown. It
 * reports that count only while the com.webshopWidget campaign is activated. The count is stored
 * by updateNotificationCount, but the campaign check runs on every read in getNotificationCount,
 * so deactivating the campaign hides the badge without a recompute. The daily reset timer triggers
 * a new cooldown check.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.logic.WebshopManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class WebshopNavigateWidgetNotificationProvider extends ANotificationProvider implements EventListener {

    private static final String WEBSHOP_CAMPAIGN_ID = "com.webshopWidget";

    public WebshopNavigateWidgetNotificationProvider() {
        this.minPriority = INotificationProvider.Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        // Reset first so that both early returns leave 0.
        notificationCount = 0;

        WebshopManager webshopManager = API.get(WebshopManager.class);

        if (webshopManager == null) {
            return;
        }

        if (webshopManager.isNavigateWidgetInCooldown()) {
            return;
        }

        // This is reached only with the manager present and out of cooldown, so the stored count
        // is at most 1.
        notificationCount += 1;

    }

    @Override
    public int getNotificationCount() {

        // Read on every call rather than stored, so it always reflects the current activation.
        OfferCampaignData webshopCampaignData = OffersManager.get().getCampaignManager().getCampaigns().get(WEBSHOP_CAMPAIGN_ID);
        if (OffersManager.get().getCampaignManager().isActivated(webshopCampaignData)) {
            return super.getNotificationCount();
        }

        return 0;
    }

    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        // Only the daily reset timer refreshes the count; all other timer keys are ignored.
        if(event.key.equals(TimeBasedResetType.DAILY_RESET.getTimerKey())) {
            NotificationsManager.updateNotificationState(this);
        }
    }
}
