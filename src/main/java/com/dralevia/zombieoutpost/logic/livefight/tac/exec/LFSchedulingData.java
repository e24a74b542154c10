/*
 * Turns a scheduling json block into offset, interval, count, duration, scheduling type and
 * strategy, deriving missing values from the ones given. No duration and no interval make an
 * instant schedule, and duration alone makes a duration-based one. Two or three of the parameters
 * make an interval-based schedule with the absent value computed.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec;

import com.badlogic.gdx.utils.JsonValue;

public class LFSchedulingData {
    private float offset;
    private float interval;
    private int count;
    private float duration;

    private SchedulingType schedulingType = SchedulingType.INTERVAL_BASED;

    private LFExecutorStrategy strategy = LFExecutorStrategy.REGULAR;

    public LFSchedulingData() {

    }

    public float getOffset() {
        return offset;
    }

    public float getInterval() {
        return interval;
    }

    public int getCount() {
        return count;
    }

    public float getDuration() {
        return duration;
    }

    public SchedulingType getSchedulingType() {
        return schedulingType;
    }

    public LFExecutorStrategy getStrategy() {
        return strategy;
    }

    public void read(JsonValue schedJson) {
        offset = schedJson.getFloat("offset", 0f);

        final boolean hasInterval = schedJson.has("interval");
        final boolean hasDuration = schedJson.has("duration");
        final boolean hasCount = schedJson.has("count");

        float intervalVal = schedJson.getFloat("interval", -1f);
        float durationVal = schedJson.getFloat("duration", -1f);
        int countVal = schedJson.getInt("count", -1);

        // With no "apply" key the strategy is REGULAR; any other value goes through
        // LFExecutorStrategy.fromName.
        strategy = LFExecutorStrategy.fromName(schedJson.getString("apply", LFExecutorStrategy.REGULAR.name()));

        // Count defaults to 1, and schedulingType keeps its current value, which is INTERVAL_BASED
        // for a new object.
        if (!hasDuration && !hasInterval) { // It's an instant thing
            count = hasCount ? countVal : 1;
            interval = 0;
            duration = 0;
            return;
        }

        // When duration is given alone, count and interval are not assigned here.
        if (!hasInterval && !hasCount) {
            duration = durationVal;

            schedulingType = SchedulingType.DURATION_BASED;

            return;
        }

        int schedulingParamCount = (hasInterval ? 1 : 0) + (hasDuration ? 1 : 0) + (hasCount ? 1 : 0);

        // Should always be schedulingParamCount > 0 here

        if (schedulingParamCount < 2) {
            // This throw is reached only when interval is given alone, since the branches above
            // return for the other single-parameter cases.
            throw new IllegalArgumentException("Scheduling requires at least 2 of { duration, interval, count }");
        }


        if (hasInterval && hasDuration && hasCount) {
            interval = intervalVal;
            duration = durationVal;
            count = countVal;
        } else if (!hasInterval) {
            duration = durationVal;
            count = countVal;
            // The count points span the duration with both ends included: duration 2 and count 5
            // give interval 0.5, and a count of 1 or less gives interval 0.
            interval = countVal > 1 ? duration / (float) (countVal - 1) : 0f;
        } else if (!hasDuration) {
            interval = intervalVal;
            count = countVal;
            // Interval 0.5 and count 4 give duration 2.
            duration = intervalVal * countVal;
        } else {
            interval = intervalVal;
            duration = durationVal;
            // The count is rounded up: duration 2 and interval 0.3 give ceil(6.67) = 7, and a
            // non-positive interval gives count 1.
            count = intervalVal > 0 ? (int)Math.ceil(duration / interval) : 1;
        }
    }

    public enum SchedulingType {
        INTERVAL_BASED, DURATION_BASED
    }
}
