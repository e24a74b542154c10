/*
 * A SaveData whose save() does nothing, so that tests keep player data only in memory.
 */
package com.dralevia.zombieoutpost.data;

/** The game's save, kept in memory for tests. */
public class MemorySaveData extends SaveData {
    @Override
    public void save() {
    }
}
