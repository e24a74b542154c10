/*
 * Reminds the player three hours before the farm's day ends, but only while there is work to do.
 * That means no farming pass, daytime, seeds in stock, room in the cart and at least one grown
 * tile with yield left. getDelayInSeconds returns 0 whenever a check fails or the delay would not
 * pass the handler's validation unchanged. update turns that 0 into cancel() instead of a
 * schedule, so the same rules decide both the first schedule and every refresh.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.pushnotifications.APushNotificationHandler;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmTileSaveData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

public class FarmClosingSoonPushNotification extends APushNotification {

    /**
     * Three hours, which is 10,800,000 ms.
     */
    private static final long REMIND_BEFORE_CLOSE_MS = 3L * 60L * 60L * 1000L;

    public FarmClosingSoonPushNotification() {
        super(
            "FARM_CLOSING_SOON",
            "farm_closing_soon",
            21,
            I18NKeys.NOTIF_FARM_CLOSING_SOON_TITLE.getKey(),
            I18NKeys.NOTIF_FARM_CLOSING_SOON_DESC.getKey(),
            false,
            I18NKeys.NOTIF_FARM_CLOSING_SOON_DESC.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        if (!canScheduleReminder()) return 0;

        long timeUntilNightMs = FarmManager.get().getTimeManager().getTimeOfDayLeftTillDayEndMs();
        // With three hours or less left, the reminder moment is already at or past now.
        if (timeUntilNightMs <= REMIND_BEFORE_CLOSE_MS) return 0;

        long timeUntilReminderMs = timeUntilNightMs - REMIND_BEFORE_CLOSE_MS;
        if (timeUntilReminderMs <= 0L) return 0;

        // Rounds up so a partial second still counts: 7,200,500 ms becomes 7201 seconds.
        int timeUntilReminderSeconds = (int) Math.ceil(timeUntilReminderMs / 1000.0);
        if (timeUntilReminderSeconds <= 0) return 0;

        APushNotificationHandler pushNotificationHandler = API.get(PlatformUtils.class).PushNotificationHandler();
        if (pushNotificationHandler == null) return 0;

        // If the handler would change the time at all, no reminder is scheduled rather than one at
        // a different moment.
        int validatedTimeSeconds = pushNotificationHandler.getValidatedTime(timeUntilReminderSeconds);
        if (validatedTimeSeconds != timeUntilReminderSeconds) return 0;

        return timeUntilReminderSeconds;
    }

    @Override
    public void update() {
        int timeUntilReminderSeconds = getDelayInSeconds();
        if (timeUntilReminderSeconds <= 0) {
            cancel();
            return;
        }

        APushNotificationHandler pushNotificationHandler = API.get(PlatformUtils.class).PushNotificationHandler();
        if (pushNotificationHandler == null) return;

        pushNotificationHandler.updateNotification(this, timeUntilReminderSeconds);
    }

    /**
     * Config and save data are checked first because the tile scan reads both. The scan runs only
     * after the subscription, night, seed and cart checks pass.
     */
    private boolean canScheduleReminder() {
        if (FarmManager.getConfig() == null || FarmManager.getSaveData() == null) return false;

        if (SubscriptionSystem.isActive(Subscription.FARMING_PASS)) return false;

        if (FarmManager.isNightTime()) return false;

        if (CustomCurrencyBank.getAmount(CustomCurrency.SEED) <= 0) return false;

        int maxPendingItems = FarmManager.getCartMaxItems();
        if (maxPendingItems <= 0) return false;

        int pendingItems = FarmManager.getCartPendingCount();
        // A cart at or over its maximum, for example 10 of 10, blocks the reminder.
        if (pendingItems >= maxPendingItems) return false;

        return hasFullyGrownHarvestReadyTile();
    }

    private boolean hasFullyGrownHarvestReadyTile() {
        FarmSaveData saveData = FarmManager.getSaveData();
        if (saveData == null) return false;

        Array<FarmTileSaveData> tileDataList = saveData.getTileSaveData();
        if (tileDataList == null || tileDataList.size == 0) return false;

        // A non-positive cycle length becomes 0, which switches off the growth check below, so any
        // seeded tile counts as grown.
        float cycleSeconds = Math.max(0f, FarmManager.getConfig().getTileCycleMinutes() * 60f);

        for (int i = 0; i < tileDataList.size; i++) {
            FarmTileSaveData tileData = tileDataList.get(i);
            if (tileData == null) continue;
            if (!tileData.isAdded()) continue;
            if (!tileData.isHasSeed()) continue;

            if (cycleSeconds > 0f && tileData.getGrowthSeconds() < cycleSeconds) continue;

            int totalYield = Math.max(0, tileData.getTotalYield());
            if (totalYield <= 0) continue;

            // The harvested count is clamped into 0..totalYield. With a yield of 3, a count of 2
            // returns true, while 3, or a stored 5 clamped to 3, marks the tile as used up.
            int harvestedCount = MathUtils.clamp(tileData.getHarvestedCount(), 0, totalYield);
            if (harvestedCount < totalYield) return true;
        }

        return false;
    }
}
