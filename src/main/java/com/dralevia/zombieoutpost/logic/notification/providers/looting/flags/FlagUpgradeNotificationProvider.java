/*
 * Shows one notification when the flags feature is unlocked and mission currency covers the
 * configured flag upgrade cost. It registers for mission currency change events. It asks the
 * NotificationsManager to refresh only when the changed currency is the one the upgrade cost uses.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.flags;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;

public class FlagUpgradeNotificationProvider extends ANotificationProvider implements EventListener {

    public FlagUpgradeNotificationProvider()   {
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // The count is only ever 0 or 1: a locked feature or an unaffordable cost leaves it at 0.
        notificationCount = 0;

        if (API.get(SaveData.class).get().checkFeatureUnlock(UnlockFeaturePayload.Feature.FLAGS)) {
            Cost<ICurrency> upgradeCost = GameData.get().getCostConfigData().getFlagupgradeCost();
            if (API.get(MissionsCurrencyManager.class).canAfford(upgradeCost)) {
                notificationCount++;
            }
        }
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        // Currency types are compared by identity. Changes to other currencies cannot affect
        // whether the upgrade is affordable, so they trigger no refresh.
        if (GameData.get().getCostConfigData().getFlagupgradeCost().getCurrency() == event.getCurrencyType()) {
            NotificationsManager.updateNotificationState(this);
        }
    }

}
