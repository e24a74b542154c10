package com.dralevia.ghelpy.gstat;

import com.dralevia.ghelpy.model.Event;

import java.util.List;

import org.json.JSONObject;

/**
 * Storage behind Gstat. Each row holds one event serialized as JSON, including its token.
 */
public interface ILocalDBManager {


    String COL_EVENT_STRING = "event_string";
    String TABLE_NAME = "event_log";
    String DB_NAME = "events.db";

    /**
     * Define a insert function
     * @param string event string
     */
    void insertDbRow(String string);

    /**
     * Define a find function
     * @param event_id event_id
     * @return JSONObject object for the row data
     */
    JSONObject findDbRowById(String event_id);

    /**
     * Define list function
     * @return list of events for all rows
     */
    List<Event> readAllRows();

    /**
     * Define list function
     * @return list of tokens of all rows
     */
    List<String> readAllTokens();

    /**
     * Define list function
     * @return list of events for the first count rows
     */
    List<Event> readFirstNRows(int count);

    /**
     * Define for updating a record
     *
     * @param eventID ID of event row
     * @param event   event string
     */
    void updateDbRowById(String eventID, String event);

    /**
     * Define for deleting a record
     *
     * @param eventID event ID
     */
    void deleteDbRowById(String eventID);

    /**
     * Implement to define an emptying method
     */
    void emptyDB();
}
