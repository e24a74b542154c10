/*
 * Keeps up to 20 attack IDs marked as revenged, and rewrites the whole object as JSON to a local
 * file after each addition.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

public class HistoryDataBuffer {

    Array<String> matchHistoryAlreadyRevenged = new Array<>();

    public void addFight(String attackID) {
        // keep only the 20 most recent fights
        if (matchHistoryAlreadyRevenged.size >= 20) {
            // New IDs are appended, so index 0 is the oldest and is dropped. Repeated IDs are
            // stored again.
            matchHistoryAlreadyRevenged.removeIndex(0);
        }
        matchHistoryAlreadyRevenged.add(attackID);
        save();
    }

    public boolean hasFight(String attackID) {
        // false compares by equals, not identity.
        return matchHistoryAlreadyRevenged.contains(attackID, false);
    }

    private void save() {
        FileHandle fileHandle = Gdx.files.local("fightHistory");
        fileHandle.writeString(new Json().toJson(this), false);
    }
}
