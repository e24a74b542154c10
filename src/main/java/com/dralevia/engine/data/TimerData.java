/*
 * Mutable holder of a countdown's start and length in milliseconds, with set() for both at once;
 * it does no checks, so negative or overflowing values are stored as given.
 */
package com.dralevia.engine.data;

/**
 * A saved countdown: started at startTime (epoch ms) and running for duration ms. Timers that
 * offset on ad watch are moved when a rewarded ad is watched.
 */
public class TimerData {

    private long startTime;
    private long duration;
    private boolean offsetOnAdWatch;

    /**
     * Example: set(1000, 500) gives a timer that ends at 1500; offsetOnAdWatch is left untouched.
     */
    public void set(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isOffsetOnAdWatch() {
        return offsetOnAdWatch;
    }

    public void setOffsetOnAdWatch(boolean offsetOnAdWatch) {
        this.offsetOnAdWatch = offsetOnAdWatch;
    }
}
