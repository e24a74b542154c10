/*
 * Base for tactical chest draw notifications: a subclass names a cost, and the count becomes 1
 * when that cost is affordable with mission currency and the tacticals feature is unlocked, and 0
 * otherwise. The provider registers itself for events on construction. It refreshes on every
 * completed navigation and whenever the tactical voucher balance changes. Its minimum priority is
 * red below global level 7 and orange from that level on.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;

public abstract class DrawTacticalsNotificationProvider extends ANotificationProvider implements EventListener {

    private final static int MINIMUM_GLOBAL_LEVEL_REQUIRED_FOR_ORANGE_PRIORITY = 7;

    public DrawTacticalsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationPriority() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        if(globalLevel >= MINIMUM_GLOBAL_LEVEL_REQUIRED_FOR_ORANGE_PRIORITY) {
            minPriority = INotificationProvider.Priority.ORANGE;
        } else {
            minPriority = INotificationProvider.Priority.RED;
        }
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
        // The cost is fetched on each update, so a subclass reading the cost config sees any
        // change at the next refresh.
        Cost<ICurrency> cost = getCost();
        boolean unlock = API.get(SaveData.class).get().checkFeatureUnlock(UnlockFeaturePayload.Feature.TACTICALS);
        // Both checks must pass; for example, an affordable draw with the feature still locked
        // gives 0.
        if (currencyManager.canAfford(cost) && unlock) {
            notificationCount++;
        }
    }

    @EventHandler
    public void onLevelStarted(NavigationCompletedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        if (event.getCurrencyType() == CustomCurrency.TACTICAL_VOUCHER) {
            API.get(NotificationsManager.class);
            NotificationsManager.updateNotificationState(this);
        }
    }

    /**
     * Implemented by each draw variant to pick its own chest price from the cost config.
     */
    abstract public Cost<ICurrency> getCost();

}
