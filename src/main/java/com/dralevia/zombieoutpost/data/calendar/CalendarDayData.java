/*
 * Holds a single day-start timestamp in a mutable object; the class registers a factory with the
 * shared data pool when it loads, so pooled instances are reused.
 */
package com.dralevia.zombieoutpost.data.calendar;

import com.dralevia.engine.pooling.Pooling;

public final class CalendarDayData {

    private long dayStartTimestamp;

    static {
        Pooling.DATA_POOL.addPool(CalendarDayData::new, CalendarDayData.class);
    }

    public void setDayStartTimestamp(long dayStartTimestamp) {
        this.dayStartTimestamp = dayStartTimestamp;
    }

    public long getDayStartTimestamp() {
        return dayStartTimestamp;
    }
}
