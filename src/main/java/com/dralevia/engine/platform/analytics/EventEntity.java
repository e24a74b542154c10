/*
 * Room entity for one queued event: an auto-numbered id and the event's JSON text.
 */
package com.dralevia.engine.platform.analytics;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "event_log")
public class EventEntity {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "event_string")
    public String eventString;

}
