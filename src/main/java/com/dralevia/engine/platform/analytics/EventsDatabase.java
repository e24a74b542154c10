/*
 * Room database holding the single event_log table at schema version 1, with eventsDao as the only
 * access point.
 */
package com.dralevia.engine.platform.analytics;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {EventEntity.class}, version = 1, exportSchema = false)
public abstract class EventsDatabase extends RoomDatabase {
    abstract public EventsDao eventsDao();
}
