package com.dralevia.zombieoutpost.data;

/**
 * Mutable streak progress: the current streak count, starting at zero, and whether today's reward
 * is claimed. Both are read and set through plain accessors.
 */
public class DailyStreakSaveData {
    private int streakCount = 0;
    private boolean todayRewardClaimed;

    public int getStreakCount() {
        return streakCount;
    }

    public void setStreakCount(int streakCount) {
        this.streakCount = streakCount;
    }

    public boolean isTodayRewardClaimed() {
        return todayRewardClaimed;
    }

    public void setTodayRewardClaimed(boolean todayRewardClaimed) {
        this.todayRewardClaimed = todayRewardClaimed;
    }
}
