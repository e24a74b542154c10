/*
 * Declares the raw SQL Room runs on the event_log table: clear it, delete one row, insert one JSON
 * string, read the first rows, and count them.
 */
package com.dralevia.engine.platform.analytics;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface EventsDao {

    @Query("DELETE FROM event_log")
    void emptyDB();

    @Query("DELETE FROM event_log WHERE _id = :n")
    void deleteDbRowById(String n);

    /**
     * Passing NULL for the integer primary key lets SQLite assign the next row id.
     */
    @Query("INSERT INTO event_log VALUES (NULL, :eventString)")
    void insertDbRow(String eventString);

    /**
     * "ORDER BY 1" sorts by the first column, _id, so the oldest inserted rows come first, capped
     * at n rows.
     */
    @Query("SELECT * FROM event_log ORDER BY 1 limit :n")
    EventEntity[] readFirstNRows(int n);

    @Query("SELECT COUNT(*) FROM event_log")
    long findTotalEventsBuffered();
}
