/*
 * Defines one table whose rows pair an autoincrementing _id with the event JSON text, and hands
 * out a single EventsDao_Impl for it.
 */
package com.dralevia.engine.platform.analytics;

import android.database.sqlite.SQLiteDatabase;

/**
 * The implementation of EventsDatabase that Room builds: the event_log table of EventEntity and
 * its DAO.
 */
public final class EventsDatabase_Impl extends EventsDatabase {

    private volatile EventsDao _eventsDao;

    @Override
    protected int getSchemaVersion() {
        return 1;
    }

    @Override
    protected void createAllTables(SQLiteDatabase db) {
        // IF NOT EXISTS keeps a repeated create from failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event_log` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_string` TEXT)");
    }

    @Override
    protected void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `event_log`");
    }

    @Override
    public EventsDao eventsDao() {
        // Double-checked locking on the volatile field creates the DAO only once, even when
        // several threads ask for it at the same time.
        if (_eventsDao == null) {
            synchronized (this) {
                if (_eventsDao == null) {
                    _eventsDao = new EventsDao_Impl(this);
                }
            }
        }
        return _eventsDao;
    }
}
