/*
 * Holds one scheduled calendar entry read from JSON: ids, a type, a start time, a duration in
 * milliseconds and a hidden flag. load fills the fields, copy clones them into a pooled instance,
 * and compareTo orders entries by start so lists of them sort chronologically. The end time is
 * derived from start and duration rather than stored.
 */
package com.dralevia.engine.scheduler;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CalendarEntry extends ADataModel implements Comparable<CalendarEntry>{

    static {
        // Registers a factory for this class with the shared data pool once, when the class is
        // first initialized.
        Pooling.DATA_POOL.addPool(CalendarEntry::new, CalendarEntry.class);
    }

    private CalendarEntryType type;

    private String schedulerEntryId;

    private String eventId;

    private String niceId;

    private long startTimestamp;

    private long durationMillis;

    private boolean hidden;

    @Override
    public void load(JsonValue jsonValue) {
        schedulerEntryId = jsonValue.getString("schedulerEntryId");
        type = CalendarEntryType.valueOf(jsonValue.getString("type"));
        // The start time comes from the "time" key. Every key except niceId is required: libGDX
        // throws IllegalArgumentException when one is absent, and valueOf does the same for an
        // unknown type name.
        startTimestamp = jsonValue.getLong("time");
        durationMillis = jsonValue.getLong("durationMillis");
        hidden = jsonValue.getBoolean("hidden");

        eventId = jsonValue.getString("eventId");

        niceId = jsonValue.getString("niceId", "");
    }

    public CalendarEntry copy() {
        // Takes an instance from the libGDX pool and copies each of this class's fields into it
        // one by one.
        CalendarEntry calendarEntry = Pools.obtain(CalendarEntry.class);
        calendarEntry.setSchedulerEntryId(getSchedulerEntryId());
        calendarEntry.setEventId(getEventId());
        calendarEntry.setNiceId(getNiceId());
        calendarEntry.setType(getType());
        calendarEntry.setStartTimestamp(getStartTimestamp());
        calendarEntry.setDurationMillis(getDurationMillis());
        calendarEntry.setHidden(isHidden());
        return calendarEntry;
    }

    // supports sorting by start time, ascending
    @Override
    public int compareTo(CalendarEntry other) {
        return Long.compare(startTimestamp, other.startTimestamp);
    }

    public enum CalendarEntryType {
        TIMED, MARKER, ONE_SHOT
    }

    @Override
    public String toString() {
        if (!EngineGlobal.isDebugMode()) {
            return super.toString();
        }
        // Times print in a fixed UTC+4 offset whatever the device's own zone is.
        DateTimeFormatter formatter = DateTimeFormatter
                .ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneId.of("UTC+4"));

        Instant start = Instant.ofEpochMilli(startTimestamp);
        Instant end = Instant.ofEpochMilli(getEndTimestamp());
        // Integer division truncates, so 5,400,000 ms prints as 90 min and 89,999 ms prints as 1
        // min.
        long minutes = durationMillis / 60000;

        return schedulerEntryId + " : " + String.format(Locale.US, "CalendarEntry[start=%s, end=%s, duration=%d min]",
                formatter.format(start),
                formatter.format(end),
                minutes
        );
    }

    public long getEndTimestamp() {
        // For example, a start of 1,000,000 and a duration of 3,600,000 give an end of 4,600,000
        // epoch milliseconds.
        return startTimestamp + durationMillis;
    }
}
