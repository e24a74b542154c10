/*
 * Runs a weekly piggy-bank offer using two persistent timers: a schedule timer that waits for the
 * next Thursday 00:00 and a time-left timer that runs until that week's Sunday 23:59. The first
 * activation happens when the player reaches level 3, or loads at level 3 or above, with neither
 * timer present, and starts a four-day time-left timer directly. Timer expiries arrive through
 * onFinish, which swaps one timer for the other and clears the saved gems and break count when an
 * offer ends. Each of the three registered products breaks the bank, granting the saved gems and
 * either moving on to the next milestone or ending the offer.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.PiggyBankGameData;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.PiggyBankEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.PiggyBankNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.offers.PiggyBankDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;

import java.util.Calendar;

public class PiggyBankSystem implements EventListener {

    public static final String TIME_LEFT_TIMER_KEY = "piggy_bank_timer";
    public static final String SCHEDULE_TIMER_KEY = "piggy_bank_schedule";
    public static final int ACTIVATION_MIN_LEVEL = 3;

    public PiggyBankSystem() {
        // register IAP
        for (int i = 1; i < 4; i++) {
            // Each processor breaks the bank first so the save data is updated before the dialog
            // animates, then reuses an open dialog or opens a new one.
            final ATransactionManager.DynamicIAPProcessor processor = new ATransactionManager.DynamicIAPProcessor() {
                @Override
                public void processPurchase(int totalProductsPurchased) {
                    breakTheBank();
                    if (DialogManager.isOpen(PiggyBankDialog.class)) {
                        DialogManager.get(PiggyBankDialog.class).visualBreak();
                    } else {
                        DialogManager.show(PiggyBankDialog.class).visualBreak();
                    }
                }
            };
            // Product ids end in 1, 2 and 3; all three share the same behaviour.
            API.get(ATransactionManager.class).registerDynamicIAPProcessor("com.dralevia.zombieoutpost.piggybank" + i, processor);
        }

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onGameLoaded(CoreDataReadyEvent event) {
        final int globalLevel = API.get(SaveData.class).get().globalLevel;
        // At or above the threshold on load, because a player past level 3 never gets the level-up
        // trigger again; checkActivate does nothing if a timer already exists.
        if (globalLevel >= ACTIVATION_MIN_LEVEL) {
            checkActivate();
            addButton();
        }
    }

    @EventHandler
    public void onLevelUpEvent(LevelUpEvent levelUpEvent) {
        final int globalLevel = API.get(SaveData.class).get().globalLevel;
        // Equality, not >=, so only the level-up that reaches the threshold activates; later
        // level-ups are covered by the load handler.
        if (globalLevel == ACTIVATION_MIN_LEVEL) {
            checkActivate();
            addButton();
        }
    }

    /**
     * True once saved gems reach the next milestone; canBeFilled returns exactly the opposite.
     */
    public boolean canBeOpened() {
        PiggyBankGameData piggyBankGameData = GameData.get().getPiggyBankGameData();
        int nextMilestone = piggyBankGameData.getNextMilestone();
        return API.get(SaveData.class).get().getPiggyBankGems() >= nextMilestone;
    }

    private void resetSaveData() {
        final PlayerData playerData = API.get(SaveData.class).get();
        playerData.setPbBrokenAmount(0);
        playerData.setPiggyBankGems(0);
    }

    @EventHandler
    public void onFinish(TimerFinishedEvent event) {
        // One timestamp is taken and reused so every window calculation in this call refers to the
        // same instant.
        final long startMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        if (event.key.equals(TIME_LEFT_TIMER_KEY)) {
            final TimerManager timerManager = API.get(TimerManager.class);
            // Remote config gives the total delay in weeks; one is subtracted because the wait
            // until the next Thursday already adds up to a week. Example: a value of 2 gives 1
            // week, 604800 seconds, plus the time to the next Thursday 00:00.
            final int weeks = API.get(PlatformUtils.class).Firebase().getRCInt("piggy_bank_delay_weeks") - 1;
            final int seconds = weeks * 7 * 24 * 60 * 60;
            timerManager.startTimer(SCHEDULE_TIMER_KEY, seconds + getMillisUntilNextActivationTime(startMillis) / 1000f, false);
            final SaveData saveData = API.get(SaveData.class);

            // The ended offer's gems and break count are cleared so the next offer starts from the
            // first milestone.
            resetSaveData();
            saveData.save();
        } else if (event.key.equals(SCHEDULE_TIMER_KEY)) {
            final TimerManager timerManager = API.get(TimerManager.class);
            // If the schedule fires inside Thursday 00:00 to Sunday 23:59, the offer opens for the
            // rest of the window; otherwise it re-arms for the next Thursday.
            if (inEventTimeframe(startMillis)) {
                final PlayerData saveData = API.get(SaveData.class).get();
                saveData.setPiggyBankNumber(saveData.getPiggyBankNumber() + 1);
                PiggyBankEvent.fire(PiggyBankEvent.Action.Show);
                // Duration is the time left until Sunday 23:59 of this week, in seconds; Thursday
                // 00:00 gives about 3 days 23 hours 59 minutes.
                timerManager.startTimer(TIME_LEFT_TIMER_KEY, (getEventEndMillis(startMillis) - startMillis) / 1000f, false);
            } else {
                timerManager.startTimer(SCHEDULE_TIMER_KEY, getMillisUntilNextActivationTime(startMillis) / 1000f, false);
            }
        }
    }

    private void checkActivate() {
        final TimerManager timerManager = API.get(TimerManager.class);

        // Activates only when neither timer exists, so an offer that is running or scheduled is
        // never restarted.
        if (timerManager.getTimer(SCHEDULE_TIMER_KEY) == null && timerManager.getTimer(TIME_LEFT_TIMER_KEY) == null) {
            // 4 * 24 * 60 * 60 = 345600 seconds, four days, not aligned to the Thursday window.
            timerManager.startTimer(TIME_LEFT_TIMER_KEY, 4 * 24 * 60 * 60, false);

            PiggyBankEvent.fire(PiggyBankEvent.Action.Show);
        }
    }

    private void addButton() {
        final GameUI gameUI = GameUI.get();
        final BaseUILayout baseUILayout = gameUI.getBaseUILayout();
        // Adds the piggy-bank button to the main layout with the values 10 and 1.
        baseUILayout.getMainLayout().registerButton(baseUILayout.getPiggyBankButton(), 10, 1);
    }

    public boolean isOfferActive() {
        return API.get(TimerManager.class).isTimerActive(TIME_LEFT_TIMER_KEY);
    }

    public int getCurrentMaxAmount() {
        final SaveData saveData = (API.get(SaveData.class));
        final GameData gameData = (API.get(GameData.class));
        final int Amount = saveData.get().getPbBrokenAmount();
        // The break count indexes the milestone array, so after two breaks this returns
        // milestones[2].
        return gameData.getPiggyBankGameData().getMilestones()[Amount];
    }

    public boolean canBeFilled() {
        PiggyBankGameData piggyBankGameData = GameData.get().getPiggyBankGameData();
        int nextMilestone = piggyBankGameData.getNextMilestone();
        return API.get(SaveData.class).get().getPiggyBankGems() < nextMilestone;
    }

    public void breakTheBank() {
        PiggyBankEvent.fire(PiggyBankEvent.Action.Purchase);
        final PlayerData playerData = API.get(SaveData.class).get();
        final long startMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        final SaveData saveData = API.get(SaveData.class);
        // Grants the gems saved so far as hard currency, recorded with the source
        // "piggy-bank-break" and type "iap".
        saveData.addHC("piggy-bank-break", "iap", saveData.get().getPiggyBankGems());

        PiggyBankGameData piggyBankGameData = GameData.get().getPiggyBankGameData();
        int[] milestones = piggyBankGameData.getMilestones();
        final int maxMilestone = milestones[milestones.length - 1];
        int nextMilestone = piggyBankGameData.getNextMilestone();

        // Breaking at the last milestone ends the offer: save data is reset, the time-left timer
        // is removed and the schedule timer is set for the next Thursday; any earlier break only
        // advances the break count.
        if (nextMilestone == maxMilestone) {
            // reset save data
            resetSaveData();

            final TimerManager timerManager = API.get(TimerManager.class);
            timerManager.removeTimer(TIME_LEFT_TIMER_KEY);
            timerManager.startTimer(SCHEDULE_TIMER_KEY, getMillisUntilNextActivationTime(startMillis) / 1000f, false);
        } else {
            playerData.setPbBrokenAmount(playerData.getPbBrokenAmount() + 1);
        }

        // forceSave is used here, while the timer path calls save.
        saveData.forceSave();
        NotificationsManager.updateNotificationState(PiggyBankNotificationProvider.class);
    }


    /**
     * Counts milliseconds from the given time to the next Thursday 00:00 in the default time zone.
     * Example: Tuesday 10:00 is before this week's Thursday, so the target is this week's
     * Thursday, 1 day 14 hours away; Friday 10:00 is after it, so the target moves a week ahead, 6
     * days 14 hours away. Exactly Thursday 00:00 returns 0.
     */
    private static long getMillisUntilNextActivationTime(long currentTimeMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);

            long returnTimeWeek = 0;
            if (currentTimeMillis > getEventStartMillis(currentTimeMillis)) {
                Calendar calendarNextWeek = (Calendar) calendar.clone();
                calendarNextWeek.setFirstDayOfWeek(Calendar.MONDAY);
                // Next week
                calendarNextWeek.add(Calendar.WEEK_OF_MONTH, 1);
                calendarNextWeek.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                calendarNextWeek.set(Calendar.HOUR_OF_DAY, 0);
                calendarNextWeek.set(Calendar.MINUTE, 0);
                calendarNextWeek.set(Calendar.SECOND, 0);
                calendarNextWeek.set(Calendar.MILLISECOND, 0);
                returnTimeWeek = calendarNextWeek.getTimeInMillis();
            } else {
                returnTimeWeek = getEventStartMillis(currentTimeMillis);
            }
            return returnTimeWeek - currentTimeMillis;
    }

    /**
     * Thursday 00:00 of the Monday-based week containing the time, so on a Sunday it is the
     * Thursday three days earlier.
     */
    private static long getEventStartMillis(long currentTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(currentTimeMillis);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Both ends are inclusive: the window runs from Thursday 00:00 through Sunday 23:59:00 of the
     * same Monday-based week.
     */
    private static boolean inEventTimeframe(long currentTimeMillis) {
        long startTimeMillis = getEventStartMillis(currentTimeMillis);
        long endTimeMillis = getEventEndMillis(currentTimeMillis);
        return currentTimeMillis >= startTimeMillis && currentTimeMillis <= endTimeMillis;
    }

    private static long getEventEndMillis(long currentTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(currentTimeMillis);
        // Seconds are zeroed, so the window ends at 23:59:00 and the final minute of Sunday lies
        // outside it.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void main(String[] args) {
        // Step of 6 hours in milliseconds, 21,600,000; 1000 steps cover about 250 days.
        long dt = 6 * 60 * 60 * 1000;

        // Example usage
        long sampleTime = System.currentTimeMillis();

        for (int i = 0; i < 1000; i++) {
            final Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(sampleTime);
            long timeUntilNext = getMillisUntilNextActivationTime(sampleTime);
            long eventTime = getEventStartMillis(sampleTime);

            long eventEndTime = getEventEndMillis(sampleTime);

            boolean inTimeframe = sampleTime >= eventTime && sampleTime < eventEndTime;
            sampleTime += dt;
        }


    }
}
