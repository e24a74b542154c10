/*
 * Parses a calendar response by turning each element of its "calendarEntries" array into a newly
 * constructed CalendarEntry.
 */
package com.dralevia.engine.scheduler;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CalendarResponseModel extends ADataModel {

    private Array<CalendarEntry> calendarEntries = new Array<>();

    @Override
    public void load(JsonValue jsonValue) {
        // Clearing first means a reused model holds only the latest response's entries instead of
        // an accumulation.
        calendarEntries.clear();
        JsonValue calendarEntriesJson = jsonValue.get("calendarEntries");
        for (JsonValue calendarEntryJson : calendarEntriesJson) {
            CalendarEntry calendarEntry = new CalendarEntry();
            calendarEntry.load(calendarEntryJson);
            calendarEntries.add(calendarEntry);
        }
    }
}
