/*
 * Parses a guild join request rejection socket event into a reusable list of game account ids,
 * read from a nested "payload" object when there is one and otherwise from the message root.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockGuildJoinRequestRejected implements ISockCommEvent, Pool.Poolable {

    private final Array<String> gameAccountIds = new Array<>();

    @Override
    public void load(JsonValue data) {
        // Clearing first keeps ids from an earlier pooled use out of this message, and null data
        // leaves the list empty.
        reset();
        JsonValue payload = data == null ? null : data.get("payload");
        JsonValue source = payload != null ? payload : data;
        if (source == null) {
            return;
        }

        JsonValue ids = source.get("gameAccountIds");
        if (ids != null && ids.isArray()) {
            for (JsonValue id : ids) {
                gameAccountIds.add(id.asString());
            }
        }
    }

    @Override
    public void reset() {
        gameAccountIds.clear();
    }

    public Array<String> getGameAccountIds() {
        // The live array is returned, so a later load or reset empties what callers hold.
        return gameAccountIds;
    }
}
