/*
 * Describes one reward entry read from a JSON object: kind and type strings, an amount, a chest
 * type, a count, and the source node. load resets first, so a null node leaves every field at its
 * reset value. Numeric keys missing from the JSON read as 0.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarRewardItemData implements Pool.Poolable {
    private String kind;
    private String type;
    private int amount;
    private String chestType;
    private int count;
    private JsonValue rawData;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setChestType(String chestType) {
        this.chestType = chestType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public String getChestType() {
        return chestType;
    }

    public int getCount() {
        return count;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    public void load(JsonValue data) {
        // Resetting before the null check means that reloading with null clears the values from
        // the previous load instead of keeping them.
        reset();
        if (data == null) {
            return;
        }

        rawData = data;
        kind = ClanWarJsonUtils.getString(data, "kind");
        type = ClanWarJsonUtils.getString(data, "type");
        // getInt with a default returns 0 when "amount" is absent, so a missing amount and an
        // explicit 0 cannot be told apart afterwards.
        amount = data.getInt("amount", 0);
        chestType = ClanWarJsonUtils.getString(data, "chestType");
        // The same default applies here, so a missing "count" also reads as 0.
        count = data.getInt("count", 0);
    }

    @Override
    public void reset() {
        kind = null;
        type = null;
        amount = 0;
        chestType = null;
        count = 0;
        rawData = null;
    }
}
