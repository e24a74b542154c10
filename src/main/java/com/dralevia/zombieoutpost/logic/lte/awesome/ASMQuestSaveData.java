/*
 * Keeps quest state for exactly three tracks: a cursor, a text buffer of track data and a
 * reward-collected flag per track. Each track is saved as one object in the "tr" array, with keys
 * c, d and r, and restored by position.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ASMQuestSaveData implements Json.Serializable {
    int[] trackCursors = new int[3];
    private CharArray[] dataRepository = new CharArray[]{new CharArray(), new CharArray(), new CharArray()};

    /**
     * Entries start as null rather than false, so a fresh instance writes null for "r".
     */
    Boolean[] collected = new Boolean[3];

    public int[] getTrackCursors() {
        return trackCursors;
    }

    public Boolean[] getCollected() {
        return collected;
    }

    public CharArray getRepository(int index) {
        return dataRepository[index];
    }

    @Override
    public void write(Json json) {
        json.writeArrayStart("tr");
        for(int i = 0; i<3; i++) {
            json.writeObjectStart();
            json.writeValue("c", trackCursors[i]);
            json.writeValue("d", getRepository(i).toString());
            json.writeValue("r", collected[i]);
            json.writeObjectEnd();
        }
        json.writeArrayEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        int trackIndex = 0;
        // Requires "tr"; tracks fill from index 0 in order, so a fourth entry would run past the
        // three slots, and tracks with no entry keep their earlier values.
        for(JsonValue trackJSON : jsonData.get("tr")) {
            int cursor = trackJSON.getInt("c", 0);
            String data = trackJSON.getString("d", null);
            Boolean rewClaim = trackJSON.getBoolean("r", false);

            trackCursors[trackIndex] = cursor;
            // Each buffer is reused, cleared and then refilled, so CharArray references from
            // getRepository stay valid after loading.
            dataRepository[trackIndex].setLength(0);
            if(data != null) {
                dataRepository[trackIndex].append(data);
            }
            collected[trackIndex] = rewClaim;
            trackIndex++;
        }
    }

    /**
     * Clears track i's buffer in place; i must be 0 to 2.
     */
    public void resetDataRepository(int i) {
        dataRepository[i].setLength(0);
    }
}
