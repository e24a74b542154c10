/*
 * Registers the game's push notifications under string keys with the engine's push notification
 * manager and keeps them in step with game events. A realm change cancels every registered
 * notification, and a game pause calls update on each one. The nested enum supplies the keys and
 * lets callers update or cancel a single notification. It does this by looking the notification up
 * through the manager registered in API rather than through a direct reference.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GamePauseEvent;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.pushnotifications.APushNotificationManager;
import com.dralevia.zombieoutpost.events.RealmChangedEvent;
import com.dralevia.zombieoutpost.pushnotifications.ArenaEndPushNotification;
import com.dralevia.zombieoutpost.pushnotifications.ArenaLastDayPushNotification;
import com.dralevia.zombieoutpost.pushnotifications.DailyResetPushNotification;
import com.dralevia.zombieoutpost.pushnotifications.FarmClosingSoonPushNotification;
import com.dralevia.zombieoutpost.pushnotifications.LteFreeChestPushNotification;
import com.dralevia.zombieoutpost.pushnotifications.ShovelUpgradePushNotification;
import com.dralevia.zombieoutpost.pushnotifications.SubscriptionRewardPushNotification;
import com.dralevia.zombieoutpost.pushnotifications.TradeSupplyRunPushNotification;

public class PushNotificationsManager extends APushNotificationManager implements EventListener {

    @Override
    protected void registerAllNotifications() {
        registerPushNotification(PushNotificationType.SHOVEL_UPGRADE.getKey(), new ShovelUpgradePushNotification());
        registerPushNotification(PushNotificationType.TRADE_SUPPLY_RUN_READY.getKey(), new TradeSupplyRunPushNotification());
        registerPushNotification(PushNotificationType.SUBSCRIPTION_REWARD.getKey(), new SubscriptionRewardPushNotification());
        registerPushNotification(PushNotificationType.ARENA_LAST_DAY.getKey(), new ArenaLastDayPushNotification());
        registerPushNotification(PushNotificationType.ARENA_END.getKey(), new ArenaEndPushNotification());
        registerPushNotification(PushNotificationType.LTE_FREE_CHEST_READY.getKey(), new LteFreeChestPushNotification());
        registerPushNotification(PushNotificationType.DAILY_RESET.getKey(), new DailyResetPushNotification());
        registerPushNotification(PushNotificationType.FARM_CLOSING_SOON.getKey(), new FarmClosingSoonPushNotification());
    }

    public PushNotificationsManager() {
        super();
        // Registering with the event module is what lets the @EventHandler methods below receive
        // realm change and pause events.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onRealmChangedEvent(RealmChangedEvent event) {
        // The loop covers every entry in the map, so a realm change cancels all registered
        // notifications and none is skipped.
        for (APushNotification value : getPushNotificationsMap().values()) {
            value.cancel();
        }
    }

    @EventHandler
    public void onGamePauseEvent(GamePauseEvent event) {
        // Updates run only when the game pauses, and they reach every registered notification in
        // the same way that cancel does on a realm change.
        for (APushNotification value : getPushNotificationsMap().values()) {
            value.update();
        }
    }


    /**
     * Each key string is identical to the constant's name, and it is also the key used in the
     * manager's map.
     */
    public enum PushNotificationType {

        SHOVEL_UPGRADE("SHOVEL_UPGRADE"),
        TRADE_SUPPLY_RUN_READY("TRADE_SUPPLY_RUN_READY"),
        SUBSCRIPTION_REWARD("SUBSCRIPTION_REWARD"),
        ARENA_LAST_DAY("ARENA_LAST_DAY"),
        ARENA_END("ARENA_END"),
        LTE_FREE_CHEST_READY("LTE_FREE_CHEST_READY"),
        DAILY_RESET("DAILY_RESET"),
        FARM_CLOSING_SOON("FARM_CLOSING_SOON");

        private final String key;

        PushNotificationType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * The lookup goes through whichever APushNotificationManager is registered in API and then
         * through getKey(). For example, DAILY_RESET.update() updates the
         * DailyResetPushNotification registered above.
         */
        public void update() {
            (API.get(APushNotificationManager.class)).getPushNotificationsMap().get(getKey()).update();
        }

        /**
         * This uses the same lookup as update, so it acts only on the notification registered
         * under this constant's key.
         */
        public void cancel() {
            (API.get(APushNotificationManager.class)).getPushNotificationsMap().get(getKey()).cancel();
        }

    }

}
