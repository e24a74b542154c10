/*
 * Runs timed free claims for four mission currencies; each currency maps to a FreeClaimData entry
 * giving its timer key, amount, interval and minimum player level. A currency can be claimed once
 * the player's global level reaches its minimum and its timer has no seconds left. onClaim grants
 * the amount, restarts the timer, then schedules push notifications. The listener registered in
 * the constructor watches for finished claim timers and refreshes the claim-all free stuff
 * notification.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.TimerData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.NotificationType;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.MissionLevelCurrencyRewardsData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.Notifications;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.freestuff.FreeStuffClaimAllNotificationProvider;

public class FreeCurrencyClaimSystem implements EventListener {

    /**
     * Keyed by currency. Every lookup below uses data.get, so a currency outside the four mapped
     * ones yields null, and the field access that follows throws NullPointerException.
     */
    private ObjectMap<CustomCurrency, FreeClaimData>  data;

    public ObjectMap<CustomCurrency, FreeClaimData> getData() {
        return data;
    }

    public FreeCurrencyClaimSystem() {
        API.get(EventModule.class).registerEventListener(this);
        initData();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onTimerFinishedEvent(TimerFinishedEvent event){
        // Scans all enum values rather than the map, so any free-claim timer key that finishes
        // triggers a single refresh; other timers are ignored.
        FreeClaimData[] values = FreeClaimData.values();
        boolean updatePush = false;
        for(FreeClaimData data : values){
            String key = data.getTimerKey();
            if(event.key.equals(key)){
                updatePush = true;
                break;
            }
        }
        if(updatePush){
            NotificationsManager.updateNotificationState(FreeStuffClaimAllNotificationProvider.class);
        }
    }
    private void updatePushNotifications(){
        // Called after a claim restarts its timer, so the claimed currency is scheduled for its
        // full interval while the others use their current remaining time.
        for(ObjectMap.Entry<CustomCurrency, FreeClaimData> entry :data){
            if(!isAvailable(entry.key))continue; //ignore locked
            NotificationType notificationHandler = entry.value.notificationHandler;
            float secondsRemaining = getSecondsRemaining(entry.key);
            // Currencies with under 3 seconds left, including ones already claimable at 0, get no
            // push. The remaining float is truncated to whole seconds for the platform handler.
            if(secondsRemaining < 3 )continue;
            API.get(PlatformUtils.class).PushNotificationHandler().updateNotification(notificationHandler, (int) secondsRemaining);
        }
    }

    private void initData() {

        data = new ObjectMap<>();
        data.put(CustomCurrency.LOOT_SHOVEL, FreeClaimData.SHOVEL);
        data.put(CustomCurrency.FIGHT_VOUCHER, FreeClaimData.FIGHT_VOUCHER);
        data.put(CustomCurrency.TACTICAL_VOUCHER, FreeClaimData.TACTICAL_VOUCHER);
        data.put(CustomCurrency.PET_BONES, FreeClaimData.BONES);

    }

    /**
     * Counts the currencies that pass canClaim, so the result ranges from 0 to 4, the number of
     * mapped currencies.
     */
    public int getClaimAblesAmount() {
        int amount =0;
        for (CustomCurrency currency : data.keys()) {
            if(canClaim(currency)){
                amount++;
            }
        }
        return amount;
    }

    public boolean isAvailable(CustomCurrency currency){
        FreeClaimData freeClaimData = data.get(currency);
        PlayerData playerData = API.get(SaveData.class).get();
        // Example: BONES has minLevel 5, so a player at global level 4 sees it as locked, and at
        // level 5 as available.
        return freeClaimData.minLevel <= playerData.globalLevel;
    }

    public boolean canClaim(CustomCurrency currency){
        FreeClaimData freeClaimData = data.get(currency);
        if (!isAvailable(currency)) return false;
        TimerManager timerManager = API.get(TimerManager.class);
        // A remaining time of 0 or less means the whole interval has elapsed.
        return timerManager.getSecondsRemaining(freeClaimData.timerKey) <= 0;
    }

    public TimerData getTimerData(CustomCurrency currency) {
        FreeClaimData freeClaimData = data.get(currency);
        TimerManager timerManager = API.get(TimerManager.class);
        return timerManager.getTimer(freeClaimData.timerKey);
    }

    /**
     * No canClaim check happens here, so a call while the timer is still running still grants the
     * amount and restarts the timer.
     */
    public void onClaim(CustomCurrency currency){
        FreeClaimData freeClaimData = data.get(currency);

        RewardClaimEvent.fire("hourly", currency.name(), null);

        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);

        currencyManager.addCurrency(currency, freeClaimData.getAmount(), "free-claim-dialog", "reward");

        TimerManager timerManager = API.get(TimerManager.class);
        // The interval is converted to seconds: FIGHT_VOUCHER's 2 hours give 7200 seconds, and
        // SHOVEL's 1 hour gives 3600.
        timerManager.startTimer(freeClaimData.timerKey, freeClaimData.intervalInHours * 60 * 60, false);
        updatePushNotifications();
    }

    public float getSecondsRemaining(CustomCurrency currency){
        FreeClaimData freeClaimData = data.get(currency);
        return API.get(TimerManager.class).getSecondsRemaining(freeClaimData.timerKey);
    }

    public enum FreeClaimData{
        /**
         * Arguments in order: currency, timer key, default amount, interval in hours, push
         * notification type, minimum global level.
         */
        SHOVEL(CustomCurrency.LOOT_SHOVEL,"shovel-free-claim",  3, 1, Notifications.FREE_SHOVELS_CAN_BE_CLAIMED, 3),
        FIGHT_VOUCHER(CustomCurrency.FIGHT_VOUCHER, "blue-voucher-free-claim",  1, 2, Notifications.FREE_BLUE_VOUCHERS_CAN_BE_CLAIMED, 4),
        TACTICAL_VOUCHER(CustomCurrency.TACTICAL_VOUCHER, "tactical-voucher-free-claim",  25, 1, Notifications.FREE_TACTICAL_VOUCHERS_CAN_BE_CLAIMED, 4),
        BONES(CustomCurrency.PET_BONES, "pet-bones-free-claim",  50, 1, Notifications.FREE_PET_BONES_CAN_BE_CLAIMED, 5);


        private final CustomCurrency type;
        private final String timerKey;
        private final int defaultCount;
        private final int intervalInHours;
        private final NotificationType notificationHandler;
        private final int minLevel;

        public String getTimerKey() {
            return timerKey;
        }
        public int getMinLevel() {
            return minLevel;
        }

        FreeClaimData(CustomCurrency type, String timerKey,int defaultCount,int intervalInHours, NotificationType notificationHandler, int minLevel) {
            this.type = type;
            this.timerKey = timerKey;
            this.defaultCount = defaultCount;
            this.intervalInHours = intervalInHours;
            this.notificationHandler = notificationHandler;
            this.minLevel = minLevel;
        }


        /**
         * Uses the game data amount for FREE_CLAIM when that currency is marked dynamic; otherwise
         * it uses the fixed default, for example 3 for SHOVEL.
         */
        public  int getAmount(){
            MissionLevelCurrencyRewardsData missionLevelCurrencyRewardsData = GameData.get().getMissionLevelCurrencyRewardsData();
            if(missionLevelCurrencyRewardsData.isDynamic(type)){
                return missionLevelCurrencyRewardsData.getAmount(type, MissionLevelCurrencyRewardsData.ClaimType.FREE_CLAIM);
            } else return defaultCount;
        }

    }
}
