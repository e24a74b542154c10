/*
 * Parses a fight log response into an ordered list of entries. load unwraps the response and walks
 * the children of "entries" through the JsonValue child and next links, adding one new entry for
 * each child in order.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarTeamBrawlFightLogResponseData extends ADataModel {
    /**
     * Final and cleared in place by reset, so a reference from getEntries shows each later load.
     */
    private final Array<ClanWarTeamBrawlFightLogEntryData> entries = new Array<>();

    public Array<ClanWarTeamBrawlFightLogEntryData> getEntries() {
        return entries;
    }

    @Override
    public void load(JsonValue response) {
        reset();
        JsonValue raw = ClanWarJsonUtils.unwrapData(response);
        if (raw == null) {
            return;
        }
        // When "entries" is missing, the loop starts at null and the list stays empty; each child
        // gets a new entry object rather than one taken from a pool.
        for (JsonValue entryRaw = raw.get("entries") == null ? null : raw.get("entries").child; entryRaw != null; entryRaw = entryRaw.next) {
            ClanWarTeamBrawlFightLogEntryData entry = new ClanWarTeamBrawlFightLogEntryData();
            entry.load(entryRaw);
            entries.add(entry);
        }
    }

    @Override
    public void reset() {
        super.reset();
        entries.clear();
    }
}
