/*
 * Base for badges that show whether the player can pay a cost chosen by the subclass: the count is
 * 1 when SaveData can afford getCost() and 0 otherwise. Each instance registers itself as an event
 * listener when it is built. A mission currency change in the cost's currency then triggers a
 * state update through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.universal;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public abstract class ABasicCostNotificationProvider extends ANotificationProvider implements EventListener {

    public ABasicCostNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public abstract Cost<ICurrency> getCost();

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        Cost<ICurrency> cost = getCost();

        SaveData saveData = API.get(SaveData.class);
        if (saveData.canAfford(cost)) {
            notificationCount++;
        }

    }

    @EventHandler
    public void onCustomCurrencyUpdated(MissionCurrencyChangedEvent event) {
        // Currencies are compared by reference, and getCost() is called on every such event, so it
        // must return a non-null cost. Events for any other currency are ignored.
        if (event.getCurrencyType() == getCost().getCurrency()) {
            NotificationsManager.updateNotificationState(this);
        }
    }
}
