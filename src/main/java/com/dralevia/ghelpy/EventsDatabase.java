/*
 * Declares a Room database that holds only the EventEntity table at schema version 1 and hands out
 * its DAO through eventsDao.
 */
package com.dralevia.ghelpy;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The local store of Gstat's events: one table of EventEntity rows.
 */
@Database(entities = {EventEntity.class}, version = 1, exportSchema = false)
public abstract class EventsDatabase extends RoomDatabase {
    public abstract EventsDao eventsDao();
}
