/*
 * Holds the outcome of processing clan join requests, parsed from a JSON object and pooled for
 * reuse. load overwrites every field from the JSON, and reset empties the instance before it goes
 * back to the pool.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ProcessClanJoinRequestsData extends ADataModel {

    static {
        // Registers a factory with the shared data pool when the class is initialized, so the pool
        // can create instances of this type.
        Pooling.DATA_POOL.addPool(ProcessClanJoinRequestsData::new, ProcessClanJoinRequestsData.class);
    }

    private String clanId;
    private final Array<String> gameAccountIds = new Array<>();
    private int processedCount;
    private String action;

    public void setAction(String action) {
        this.action = action;
    }

    public void setClanId(String clanId) {
        this.clanId = clanId;
    }

    public void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }

    public String getClanId() {
        return clanId;
    }

    public Array<String> getGameAccountIds() {
        return gameAccountIds;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public String getAction() {
        return action;
    }

    @Override
    public void load(JsonValue jsonValue) {
        // The clan id is read from the "guildId" key; missing keys give null strings and a count
        // of 0.
        this.clanId = jsonValue.getString("guildId", null);
        this.processedCount = jsonValue.getInt("processedCount", 0);
        this.action = jsonValue.getString("action", null);
        // Cleared before refilling because a pooled instance may still hold ids from its previous
        // use.
        this.gameAccountIds.clear();

        JsonValue gameAccountIdsValue = jsonValue.get("gameAccountIds");
        // A missing or non-array value leaves the list empty instead of failing.
        if (gameAccountIdsValue != null && gameAccountIdsValue.isArray()) {
            for (JsonValue value : gameAccountIdsValue) {
                this.gameAccountIds.add(value.asString());
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.clanId = null;
        this.gameAccountIds.clear();
        this.processedCount = 0;
        this.action = null;
    }
}
