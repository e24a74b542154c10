/*
 * Grants streak daily rewards and decides when to show the streak notification dialog after a
 * claim. claim reads the day's payload from the streak save data, marks the day claimed, grants
 * the reward through the transaction manager, fires analytics events and reschedules the daily
 * reminder. When the reward holds a chest, shouldShowNotification holds the dialog back until
 * onPageClosed sees the chest page close. The constructor registers the instance as an event
 * listener, so its handlers can only run once it has been built.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.DailyRewardEvent;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.PersistedAnalyticsData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.StreakSaveData;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.StreakClaimedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.Notifications;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.streak.StreakNotificationDialog;
import com.dralevia.zombieoutpost.ui.pages.ChestOpenPage;

import java.util.Calendar;

public class StreakSystem implements EventListener {

    /**
     * Set in claim when the dialog must wait for the chest page to close; cleared whenever the
     * dialog is then shown.
     */
    private boolean shouldShowNotification;

    /**
     * When true, the deferred dialog is set up for the tutorial a single time, after which this
     * flag resets to false.
     */
    private boolean inTutorial;

    public void setInTutorial(boolean inTutorial) {
        this.inTutorial = inTutorial;
    }

    public StreakSystem() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * day is zero-based: the analytics events report day+1, so claiming day 0 reports "1".
     */
    public void claim(int day, Actor fromActor) {

        StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();
        // The reward is read before claim(day) marks the day, so the payload belongs to the day
        // being claimed.
        RewardPayload dailyReward = streakSaveData.getDailyReward(day);
        streakSaveData.claim(day);

        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(StreakClaimedEvent.class);

        // Tags the grant with its day, e.g. day 3 gives the origin "streak_reward_3".
        dailyReward.setOrigin("streak_reward_" + day);
        dailyReward.setOriginType("reward");
        dailyReward.setSourceActor(fromActor);

        TransactionManager transactionManager = API.get(TransactionManager.class);
        transactionManager.grantReward(dailyReward, null);

        PersistedAnalyticsData persistedAnalyticsData = ((PlayerData) API.get(SaveData.class).get()).persistedAnalyticsData;

        // Only a day-0 claim bumps the counter, so it counts first-day claims rather than every
        // claim; both events below carry the updated count.
        if (day == 0) {
            persistedAnalyticsData.dailyRewardCount++;
        }
        RewardClaimEvent.fire("daily_reward", String.valueOf(day+1), String.valueOf(persistedAnalyticsData.dailyRewardCount));
        DailyRewardEvent.fire(persistedAnalyticsData.dailyRewardCount, day+1);

        boolean containsChest = false;
        Array<ARewardPayload> rewards = dailyReward.getRewards();
        // Any chest payload among the rewards sets the flag; the loop does not stop at the first
        // one.
        for(ARewardPayload aRewardPayload: rewards) {
            if (aRewardPayload instanceof ChestPayload) {
                containsChest = true;
            }
        }

        // with a chest, the dialog waits until the chest page is closed
        if(API.get(PlatformUtils.class).NotificationHandler().shouldShowNotificationDialog()) {
            if(containsChest) {
                shouldShowNotification = true;
            } else {
                showNotificationDialog();
            }
        }

        // Runs after every claim, whether the dialog was shown, deferred or skipped.
        scheduleDailyReminderForReward();
    }

    @EventHandler
    public void onPageClosed(PageClosedEvent event) {
        if(event.getAClass() == ChestOpenPage.class) {
            if(shouldShowNotification) {

                if(inTutorial) {
                    StreakNotificationDialog streakNotificationDialog = GameUI.getDialog(StreakNotificationDialog.class);
                    streakNotificationDialog.setupForTutorial();
                    GameUI.showDialog(StreakNotificationDialog.class);

                    inTutorial = false;
                    shouldShowNotification = false;
                } else {
                    showNotificationDialog();
                }
            }
        }
    }

    private void showNotificationDialog() {
        // The day shown comes from getLastSeenDay, measured against the platform clock.
        int dayNumber = getLastSeenDay();
        StreakNotificationDialog streakNotificationDialog = GameUI.showDialog(StreakNotificationDialog.class);
        streakNotificationDialog.setDay(dayNumber);
        shouldShowNotification = false;
    }

    /**
     * Schedules the streak reminder for the next 11:00 local time and returns early when
     * notifications are off. At 14:30 the target moves to 11:00 tomorrow, 20.5 hours ahead, giving
     * 73800 seconds; at 09:15 it stays today, giving 6300 seconds.
     */
    public void scheduleDailyReminderForReward() {
        ASaveData saveData = API.get(ASaveData.class);
        if(!saveData.isNotificationOn()) return;

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());

        Calendar targetTime = Calendar.getInstance();
        targetTime.set(Calendar.HOUR_OF_DAY, 11);
        targetTime.set(Calendar.MINUTE, 0);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);

        // At exactly 11:00:00.000 now is not after the target, so the delay is 0 seconds rather
        // than a full day.
        if (now.after(targetTime)) {
            targetTime.add(Calendar.DATE, 1);
        }

        int seconds = (int) ((targetTime.getTimeInMillis() - now.getTimeInMillis()) / 1000L);
        PlatformUtils platform = API.get(PlatformUtils.class);
        platform.NotificationHandler().updateNotification(Notifications.DAILY_STREAK_REWARD, seconds);
    }

    /**
     * Returns the streak save data's days-since-start count for the platform clock's current time,
     * minus one.
     */
    public int getLastSeenDay() {
        StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(API.get(PlatformUtils.class).Misc().currentTimeMillis());

        // Day of year minus start day minus one; start day 40 viewed on day 43 gives 2.
        // A start day later than today belongs to the previous year.
        return streakSaveData.getDaysSinceStart(now) - 1;
    }
}
