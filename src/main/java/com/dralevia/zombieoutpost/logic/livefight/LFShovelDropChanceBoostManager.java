/*
 * Grants a timed live-fight boost that can award shovels on each kill, at a rate derived from the
 * player's AFK trade shovel income. The boost counts as active while the timer under TIMER_KEY has
 * time left; activate asks for up to five more minutes, limited so that remaining plus granted
 * time stays within fifty. The rate is recomputed from config, save data and the trade manager on
 * every getCurrentBoost read, and rollShovelsForKill turns it into a whole shovel count for one
 * kill.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;

public class LFShovelDropChanceBoostManager {
    public static final String TIMER_KEY = "lf-shovel-drop-chance-boost";

    private static final float DURATION_MINUTES = 5f;
    private static final float MAX_DURATION_MINUTES = 50f;
    private static final float ENEMIES_KILLED_PER_MINUTE = 25f;
    /**
     * At 25 kills per minute an hour holds 1500 kills, which turns an hourly shovel rate into a
     * per-kill rate.
     */
    private static final float ENEMIES_KILLED_PER_HOUR = ENEMIES_KILLED_PER_MINUTE * 60f;

    /**
     * Reused for every read; its values reflect the inputs as of the last updateCurrentBoost call.
     */
    private final LFShovelDropChanceBoost currentBoost = new LFShovelDropChanceBoost();

    public LFShovelDropChanceBoost getCurrentBoost() {
        updateCurrentBoost();
        return currentBoost;
    }

    public float getRemainingSeconds() {
        TimerManager timerManager = getTimerManager();
        if (timerManager == null) {
            return 0f;
        }
        return timerManager.getSecondsRemaining(TIMER_KEY);
    }

    public boolean isActive() {
        return getRemainingSeconds() > 0f;
    }

    /**
     * Requires the timer and save services, room left under the cap, and a nonzero per-kill rate.
     */
    public boolean canActivate() {
        return isTimerStateReady()
                && getGrantDurationMinutes() > 0f
                && getCurrentBoost().hasAnyDropChance();
    }

    public void activate() {
        if (!canActivate()) {
            return;
        }

        TimerManager timerManager = getTimerManager();
        if (timerManager == null) {
            return;
        }

        float durationMinutes = getGrantDurationMinutes();
        if (durationMinutes <= 0f) {
            return;
        }

        // The timer takes seconds, so the granted minutes are multiplied by 60.
        timerManager.startTimer(TIMER_KEY, durationMinutes * 60f, true);
    }

    public void clear() {
        TimerManager timerManager = getTimerManager();
        if (timerManager != null) {
            timerManager.removeTimer(TIMER_KEY);
        }
    }

    public int rollShovelsForKill() {
        if (!isActive()) {
            return 0;
        }

        LFShovelDropChanceBoost boost = getCurrentBoost();
        if (!boost.hasAnyDropChance()) {
            return 0;
        }

        int shovels = boost.getGuaranteedShovelsPerKill();
        // Example: 1 guaranteed with a 0.3 chance yields 1 shovel, or 2 in about 30% of rolls.
        if (boost.getExtraShovelChance() > 0f && MathUtils.randomBoolean(boost.getExtraShovelChance())) {
            shovels++;
        }
        return shovels;
    }

    /**
     * Example: with 47 minutes left, 3 are missing, so 3 are granted; with 10 left, the full 5; at
     * 50 or more, zero, which makes canActivate false.
     */
    private float getGrantDurationMinutes() {
        float remainingMinutes = getRemainingSeconds() / 60f;
        float missingMinutes = Math.max(0f, MAX_DURATION_MINUTES - remainingMinutes);
        return Math.min(DURATION_MINUTES, missingMinutes);
    }

    /**
     * Returns null until both the timer manager and save data are registered, so callers fall back
     * to zero remaining time or no action.
     */
    private TimerManager getTimerManager() {
        if (!isTimerStateReady()) {
            return null;
        }
        return API.get(TimerManager.class);
    }

    private boolean isTimerStateReady() {
        return API.get(TimerManager.class) != null && API.get(ASaveData.class) != null;
    }

    private void updateCurrentBoost() {
        float afkShare = LiveFightSystem.getConfig().getLfBoostShovelAfkShare();
        // A non-positive share disables drops; clear still stores the share clamped to zero.
        if (afkShare <= 0f) {
            currentBoost.clear(afkShare);
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
        if (saveData == null || saveData.get() == null || tradeAfkManager == null) {
            currentBoost.clear(afkShare);
            return;
        }

        // The level passed to the trade manager is at least 1.
        int globalLevel = Math.max(1, saveData.get().globalLevel);
        // Example: 0.01 shovels per second at share 0.5 gives 36 per hour halved to 18, and 18 /
        // 1500 = 0.012 per kill.
        float shovelsPerHour = tradeAfkManager.getShovelForSecond(globalLevel) * 60f * 60f * afkShare;
        float shovelsPerKill = shovelsPerHour / ENEMIES_KILLED_PER_HOUR;
        currentBoost.set(afkShare, shovelsPerHour, shovelsPerKill);
    }

    public float getDurationMinutes() {
        return DURATION_MINUTES;
    }

    public float getMaxDurationMinutes() {
        return MAX_DURATION_MINUTES;
    }
}
