/*
 * Runs the shovel blade upgrade cycle and fetches the realm's ethereal unlock day. Each successful
 * paid purchase raises a saved counter. When the counter reaches the segment count for the current
 * shovel level while the state is CAN_UPGRADE, a timed upgrade starts under one timer key. Timer
 * expiry, handled on the event or at data load, moves the state to CAN_CLAIM, and
 * finishBladeUpgrade then raises the level and resets the counter and state. The state lives in
 * memory and is mirrored as a string into player data.
 */
package com.dralevia.zombieoutpost.logic.missions.managers;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.pushnotifications.APushNotificationManager;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.EtherealUnlockDayUpdatedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradeStateChangedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelHandleUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeStartEvent;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.PushNotificationsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShovelUpgradeManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(ShovelUpgradeManager.class);
    /**
     * Every timer call in this class uses this key, so start, speed-up, finish and the expiry
     * check all refer to the same timer.
     */
    public static final String BLADE_UPGRADE_TIMER_KEY = "shupd2";

    /**
     * CAN_UPGRADE means purchases are being collected, UPGRADING means the timer is running, and
     * CAN_CLAIM means the timer is gone and the upgrade waits for finishBladeUpgrade.
     */
    public enum BladeUpgradeState {
        CAN_UPGRADE,
        UPGRADING,
        CAN_CLAIM
    }

    /**
     * Null until setBladeUpgradeState runs on CoreDataReadyEvent, so canStartShovelUpgrade returns
     * false before then.
     */
    private BladeUpgradeState currentBladeUpgradeState;

    /**
     * Starts at the maximum int so isEtherealUnlockedByDay stays false for any realistic day count
     * until the realm value arrives.
     */
    private int etherealUnlockDay = Integer.MAX_VALUE;
    private boolean etherealUnlockDayFetched = false;
    /**
     * Blocks duplicate requests while one is pending. Every callback outcome clears it.
     */
    private boolean etherealUnlockDayRequestInFlight = false;

    public BladeUpgradeState getCurrentBladeUpgradeState () {
        return currentBladeUpgradeState;
    }

    public ShovelUpgradeManager () {
        // Registration is needed for the @EventHandler methods below to receive timer and
        // core-data events.
        API.get(EventModule.class).registerEventListener(this);
    }

    public int getEtherealUnlockDay() {
        return etherealUnlockDay;
    }

    public boolean isEtherealUnlockDayFetched() {
        return etherealUnlockDayFetched;
    }

    /**
     * Saves the new level, then fires the end event with both levels, then the blade event. For
     * example, level 4 becomes 5 and the end event carries 5 and the current handle level.
     */
    public static void upgradeShovelBlade (int newShovelLevelForBlade) {
        SaveData saveData = API.get(SaveData.class);

        MissionsSaveData missionsSaveData = saveData.get().getMissionsData();
        missionsSaveData.setShovelLevel(newShovelLevelForBlade);
        saveData.save();

        int shovelLevelForSkin = missionsSaveData.getShovelLevelForSkin();
        ShovelUpgradeEndEvent.fire(MissionsManager.ShovelType.BLADE, newShovelLevelForBlade, shovelLevelForSkin);
        API.get(EventModule.class).quickFire(ShovelBladeUpgradedEvent.class);
    }

    /**
     * Unlike the blade path, this does not call saveData.save() itself. It fires the handle event
     * before the end event.
     */
    public static void upgradeHandle (int newShovelLevelForSkin) {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsSaveData = saveData.get().getMissionsData();
        missionsSaveData.setShovelLevelForSkin(newShovelLevelForSkin);

        API.get(EventModule.class).quickFire(ShovelHandleUpgradedEvent.class);
        int shovelLevel = missionsSaveData.getShovelLevel();
        ShovelUpgradeEndEvent.fire(MissionsManager.ShovelType.HANDLE, shovelLevel, newShovelLevelForSkin);
    }

    public boolean canStartShovelUpgrade () {
        SaveData saveData = API.get(SaveData.class);
        PlayerData player = saveData.get();

        int shovelLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
        int bladeUpgradeBarSegmentCount = FightBalanceFormulas.getBladeUpgradeBarSegmentCount(shovelLevel);

        // If the formula gives 3 segments for this level, a count of 3 or more passes, but only
        // while the state is CAN_UPGRADE.
        return player.getCurrentBladeUpgradeCount() >= bladeUpgradeBarSegmentCount && currentBladeUpgradeState == BladeUpgradeState.CAN_UPGRADE;
    }

    private void updateBladeUpgradeState (BladeUpgradeState bladeUpgradeState) {
        // A null state is ignored, leaving both memory and save untouched.
        if (bladeUpgradeState == null) return;
        BladeUpgradeState oldState = this.currentBladeUpgradeState;
        this.currentBladeUpgradeState = bladeUpgradeState;
        API.get(SaveData.class).get().setBladeUpgradeState(currentBladeUpgradeState.toString());

        // The event fires only on a real change. Re-setting the same state still writes the save
        // string but fires nothing.
        if (oldState != currentBladeUpgradeState) {
            ShovelBladeUpgradeStateChangedEvent.fire(oldState, currentBladeUpgradeState);
        }
    }

    public void finishBladeUpgrade () {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        // Level 7 becomes 8. The upgrade events fire before the state and counter are reset below.
        upgradeShovelBlade(saveData.get().getMissionsData().getShovelLevel() + 1);

        updateBladeUpgradeState(BladeUpgradeState.CAN_UPGRADE);
        // Clears the purchase counter so the next level's bar starts from zero.
        playerData.setCurrentBladeUpgradeCount(0);

        TimerManager timerManager = API.get(TimerManager.class);

        // If the timer is still active when finishing, it is removed and the shovel push is
        // rescheduled with a delay of 1.
        if (timerManager.isTimerActive(BLADE_UPGRADE_TIMER_KEY)) {
            timerManager.removeTimer(BLADE_UPGRADE_TIMER_KEY);

            //CALL PUSH NOTIFICATION UPDATE
            scheduleShovelUpgradePush(1);
        }
    }

    public void purchaseBladeUpgrade (Cost cost) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        // The lambda runs as the success callback, so the counter rises only when the cost is
        // paid.
        saveData.performSafeTransaction(cost, "shovelUpgrade", "mission", () -> {
            // SUCCESS CALLBACK

            playerData.setCurrentBladeUpgradeCount(playerData.getCurrentBladeUpgradeCount() + 1);

            // The purchase that fills the bar starts the timer immediately, with no separate claim
            // step.
            if (canStartShovelUpgrade()) {
                startBladeUpgrade();
            } else {
                // Otherwise the state is written as CAN_UPGRADE.
                updateBladeUpgradeState(BladeUpgradeState.CAN_UPGRADE);
            }
        });
    }

    /**
     * Checks only the BRAVE_COIN balance against the cost for the current level. It does not look
     * at the upgrade state or counter.
     */
    public static boolean canPurchaseBladeUpgrade () {
        SaveData saveData = API.get(SaveData.class);

        int shovelLevel = saveData.get().getMissionsData().getShovelLevel();
        int itemCost = FightBalanceFormulas.calculateBladeUpgradeCost(shovelLevel);

        int balance = CustomCurrencyBank.getAmount(CustomCurrency.BRAVE_COIN);

        return balance >= itemCost;
    }

    public void startBladeUpgrade () {
        TimerManager timerManager = API.get(TimerManager.class);
        MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();

        int preUpgradeLevel = missionsSaveData.getShovelLevel();
        // Minutes for the level before the upgrade are converted to seconds. For example, 2.5
        // minutes gives 150 seconds.
        float secondsToUpgrade = 60 * GameData.get().getFightBalance().getShovelUpgradeDurationMinutes(preUpgradeLevel);

        timerManager.startTimer(BLADE_UPGRADE_TIMER_KEY, secondsToUpgrade);

        // Set after the timer starts so checkIfCanFinishUpgrade sees an active timer and does not
        // jump to CAN_CLAIM.
        updateBladeUpgradeState(BladeUpgradeState.UPGRADING);

        PushNotificationsManager.PushNotificationType.SHOVEL_UPGRADE.update();

        API.get(EventModule.class).quickFire(ShovelUpgradeStartEvent.class);
    }

    public static void speedUpBladeUpgrade (int seconds) {
        TimerManager timerManager = API.get(TimerManager.class);

        if (timerManager.isTimerActive(BLADE_UPGRADE_TIMER_KEY)) {
            // Passes the negated amount to startTimer for the active key, then reads back the
            // remaining time. For example, a 300 second speed-up passes -300.
            timerManager.startTimer(BLADE_UPGRADE_TIMER_KEY, seconds * -1);

            float timeRemainingLeftSeconds = timerManager.getSecondsRemaining(BLADE_UPGRADE_TIMER_KEY);
            // A timer pushed to zero or below has its push rescheduled. The state itself changes
            // to CAN_CLAIM only through checkIfCanFinishUpgrade.
            if (timeRemainingLeftSeconds <= 0f) {
                scheduleShovelUpgradePush(1);
            } else {
                // Update notification based on new time left
                PushNotificationsManager.PushNotificationType.SHOVEL_UPGRADE.update();
            }
        }
    }

    public void requestEtherealUnlockDay () {
        // A successful fetch is never repeated. A failed one may be retried because the in-flight
        // flag is cleared.
        if (etherealUnlockDayFetched || etherealUnlockDayRequestInFlight) {
            return;
        }
        etherealUnlockDayRequestInFlight = true;

        RealmClient realmClient = API.get(RealmClient.class);
        SaveData saveData = API.get(SaveData.class);
        String realmId = saveData.getCurrentGameAccount().getRealmId();

        realmClient.getRealmVariables(realmId, (realmVariables, error) -> {
            // An error flag, a null response or a null list all clear the flag and log, leaving
            // the fetched flag false.
            if (error || realmVariables == null || realmVariables.getRealmVariables() == null) {
                etherealUnlockDayRequestInFlight = false;
                log.error("EtherealUnlock: Failed to fetch ethereal unlock day. error={}", error);
                return;
            }

            for (RealmClient.RealmVariable realmVariable : realmVariables.getRealmVariables()) {
                // The first variable named "ethereal" wins, and any later ones are not read.
                if (realmVariable.getVariableName().equals("ethereal")) {
                    int etherealVariableValue = realmVariable.getValue();
                    // apply the fetched value on the main thread
                    Gdx.app.postRunnable(() -> {
                        // The in-flight flag stays true until this runnable runs, so requests in
                        // between are ignored.
                        etherealUnlockDay = etherealVariableValue;
                        etherealUnlockDayFetched = true;
                        etherealUnlockDayRequestInFlight = false;
                        EtherealUnlockDayUpdatedEvent.fire(etherealVariableValue);
                    });
                    return;
                }
            }

            // The response arrived but had no matching variable, so a later call may try again.
            etherealUnlockDayRequestInFlight = false;
            log.warn("EtherealUnlock: Realm variables fetched, but 'ethereal' key was not found.");
        });
    }

    public boolean isEtherealUnlockedByDay() {
        SaveData saveData = API.get(SaveData.class);

        long realmTimeStart = saveData.getCurrentGameAccount().getRealmStartTime();
        // With an unlock day of 3 and 5 days passed since realm start, 3 <= 5 gives true.
        int days = MiscUtils.getPassedDaysFromTimestamp(realmTimeStart);
        return etherealUnlockDay <= days;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onTimerFinishedEvent (TimerFinishedEvent event) {
        // Other timers' expiry is ignored here.
        if (event.key.equals(BLADE_UPGRADE_TIMER_KEY)) {
            checkIfCanFinishUpgrade();
        }
    }

    @EventHandler
    public void onCoreDataReady (CoreDataReadyEvent event) {
        // The order matters: the state is restored first so the check can turn an already expired
        // UPGRADING timer into CAN_CLAIM.
        setBladeUpgradeState();
        checkIfCanFinishUpgrade();
        requestEtherealUnlockDay();
    }

    /**
     * Rebuilds the state from the timer and the counter and writes the field directly, so no
     * change event fires. For example, no timer and a count at or above the segments gives
     * CAN_CLAIM.
     */
    private void setBladeUpgradeState () {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        if (API.get(TimerManager.class).isTimerActive(BLADE_UPGRADE_TIMER_KEY)) {
            currentBladeUpgradeState = BladeUpgradeState.UPGRADING;
        } else {
            int barSegmentTier = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
            if (playerData.getCurrentBladeUpgradeCount() >= FightBalanceFormulas.getBladeUpgradeBarSegmentCount(barSegmentTier)) {
                currentBladeUpgradeState = BladeUpgradeState.CAN_CLAIM;
            } else {
                currentBladeUpgradeState = BladeUpgradeState.CAN_UPGRADE;
            }
        }
        // Keeps the saved string in step with the rebuilt state, using the same format as
        // updateBladeUpgradeState.
        playerData.setBladeUpgradeState(currentBladeUpgradeState.toString());
    }


    private void checkIfCanFinishUpgrade () {
        TimerManager timerManager = API.get(TimerManager.class);

        // Only an UPGRADING state whose timer is gone moves forward, so CAN_UPGRADE is never
        // promoted here.
        if (!timerManager.isTimerActive(BLADE_UPGRADE_TIMER_KEY) && currentBladeUpgradeState == BladeUpgradeState.UPGRADING) {
            updateBladeUpgradeState(BladeUpgradeState.CAN_CLAIM);
        }
    }

    private static void scheduleShovelUpgradePush(int delaySinceTimerExpire) {
        // Looks up the registered shovel push by its type key. If none is registered, nothing is
        // scheduled.
        final APushNotification shovelCompletePushNotification = API.get(APushNotificationManager.class).getPushNotificationsMap().get(PushNotificationsManager.PushNotificationType.SHOVEL_UPGRADE.getKey());
        if (shovelCompletePushNotification == null) return;
        API.get(PlatformUtils.class).PushNotificationHandler().updateNotification(shovelCompletePushNotification, delaySinceTimerExpire);
    }

}
