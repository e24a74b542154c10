/*
 * Room data access object for the EventEntity table, written as raw SQL queries. The queries take
 * ids as strings and match them against the integer id column, and the update and delete queries
 * change nothing when no row matches the id.
 */
package com.dralevia.ghelpy;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface EventsDao {

    @Query("INSERT INTO EventEntity (eventString) VALUES (:eventString)")
    public void insertDbRow(String eventString);

    @Query("SELECT * FROM EventEntity")
    public EventEntity[] readAllRows();

    /**
     * No ORDER BY is given, so the limit applies to rows in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM EventEntity LIMIT :limit")
    public EventEntity[] readFirstNRows(int limit);

    @Query("SELECT * FROM EventEntity WHERE id = :id")
    public EventEntity findDbRowById(String id);

    @Query("UPDATE EventEntity SET eventString = :eventString WHERE id = :id")
    public void updateDbRowById(String id, String eventString);

    @Query("DELETE FROM EventEntity WHERE id = :id")
    void deleteDbRowById(String id);

    @Query("DELETE FROM EventEntity")
    void emptyDB();
}
