/*
 * Implements ILocalDBManager over a Room SQLite database with one table of JSON event strings.
 * Reading turns each row back into an AnalyticsEvent whose eventClientId is the row id, and
 * AnalyticsClient later uses that id to delete the row.
 */
package com.dralevia.engine.platform.analytics;

import android.content.Context;

import androidx.room.Room;

import com.dralevia.engine.platform.analytics.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public class AndroidDbManager implements ILocalDBManager {

    private final EventsDao eventsDao;

    public AndroidDbManager(Context applicationContext) {
        // With destructive migration, a schema version change drops and rebuilds the table, losing
        // any queued events.
        EventsDatabase eventsDb = Room.databaseBuilder(applicationContext, EventsDatabase.class, "events.db")
                .fallbackToDestructiveMigration()
                .build();
        eventsDao = eventsDb.eventsDao();
    }

    public void emptyDB() {
        eventsDao.emptyDB();
    }

    public void deleteDbRowById(String eventClientId) {
        eventsDao.deleteDbRowById(eventClientId);
    }

    public void insertDbRow(String eventObj) {
        eventsDao.insertDbRow(eventObj);
    }


    public List<AnalyticsEvent> readFirstNRows(int nRows) {
        List<AnalyticsEvent> eventsList = new ArrayList<>();
        EventEntity[] events = eventsDao.readFirstNRows(nRows);
        for (EventEntity event : events) {
            final int eventId = event.id;
            // The row id becomes eventClientId as a string, which is the value deleteDbRowById
            // later gets back.
            final AnalyticsEvent eventObj = AnalyticsUtil.ANALYTICS_JSON.deserialize(event.eventString, AnalyticsEvent.class);
            // Rows stored without a time fall back to registerTime, which is then cleared so only
            // time is sent.
            if(eventObj.getTime()==null){
                eventObj.time(eventObj.getRegisterTime());
                eventObj.setRegisterTime(null);
            }
            eventObj.eventId(String.valueOf(eventId));
            eventsList.add(eventObj);
        }
        return eventsList;
    }

    @Override
    public long findTotalEventsBuffered() {
        return eventsDao.findTotalEventsBuffered();
    }
}
