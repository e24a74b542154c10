package com.dralevia.ghelpy;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class EventEntity {
    /**
     * SQLite assigns the id when insertDbRow leaves this column out.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String eventString;
}
