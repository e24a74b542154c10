/*
 * Shared null-tolerant JSON helpers for the clan war models. unwrapData strips an optional "data"
 * envelope. The typed getters turn a missing or JSON-null key into null. loadIntegers refills an
 * array from a JSON array.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

final class ClanWarJsonUtils {

    private ClanWarJsonUtils() {
    }

    static JsonValue unwrapData(JsonValue jsonValue) {
        if (jsonValue == null) return null;

        JsonValue data = jsonValue.get("data");
        // A "data" child is used whatever its type; otherwise the value itself is the payload. For
        // example, {"data":{"day":2}} yields {"day":2}, while {"day":2} is returned unchanged.
        if (data != null) return data;

        return jsonValue;
    }

    static String getString(JsonValue jsonValue, String name) {
        JsonValue value = jsonValue == null ? null : jsonValue.get(name);
        // Null is returned both for an absent key and for a JSON null, so callers cannot tell the
        // two apart.
        return (value == null || value.isNull()) ? null : value.asString();
    }

    static Integer getInteger(JsonValue jsonValue, String name) {
        JsonValue value = jsonValue == null ? null : jsonValue.get(name);
        return (value == null || value.isNull()) ? null : value.asInt();
    }

    static Float getFloat(JsonValue jsonValue, String name) {
        JsonValue value = jsonValue == null ? null : jsonValue.get(name);
        return (value == null || value.isNull()) ? null : value.asFloat();
    }

    static Boolean getBoolean(JsonValue jsonValue, String name) {
        JsonValue value = jsonValue == null ? null : jsonValue.get(name);
        return (value == null || value.isNull()) ? null : value.asBoolean();
    }

    static void loadIntegers(Array<Integer> target, JsonValue jsonArray) {
        // The target is cleared before the type check, so a null or non-array input still leaves
        // it empty.
        target.clear();
        if (jsonArray == null || !jsonArray.isArray()) return;

        for (JsonValue jsonValue : jsonArray) {
            // JSON null elements are skipped, so [1,null,3] loads as [1,3] and the later indexes
            // shift down.
            if (jsonValue == null || jsonValue.isNull()) continue;
            target.add(jsonValue.asInt());
        }
    }

}
