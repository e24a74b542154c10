/*
 * Reads a realm configuration response into three parts: a time offset in seconds, payloads of
 * nested scheduler entries indexed by entry id, and rank split lists for the "main-asm" and
 * "main-rush" buckets. load clears the collections first. indexEntries and indexEntry then walk
 * the entry tree depth first, recursing through each "children" list.
 */
package com.dralevia.engine.scheduler;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.network.ADataModel;

import lombok.Getter;

public class RealmConfigResponseModel extends ADataModel {


    @Getter
    private final IntArray asmBarrierRankSplits = new IntArray();
    @Getter
    private final IntArray rushBarrierRankSplits = new IntArray();

    @Getter
    private final ObjectMap<String, JsonValue> entryIdPayloadJsonMap = new ObjectMap<>();

    @Getter
    private long offsetSeconds = 0;

    @Override
    public void load(JsonValue jsonValue) {

        // clean
        asmBarrierRankSplits.clear();
        rushBarrierRankSplits.clear();
        entryIdPayloadJsonMap.clear();

        // read and store
        if (jsonValue.has("timeOffsetSeconds")) {
            // The offset is overwritten only when the key is present.
            offsetSeconds = jsonValue.getLong("timeOffsetSeconds");
        }

        if (jsonValue.has("entries")) {
            JsonValue jsonObject = jsonValue.get("entries");
            indexEntries(jsonObject);
        }


        if (jsonValue.has("bucketConfig")) {
            JsonValue jsonObject = jsonValue.get("bucketConfig");

            for (JsonValue value : jsonObject) {
                final String id = value.getString("id");

                final JsonValue barrierRankList = value.get("barrierRankList");
                // For example, a bucket {"id":"main-asm","barrierRankList":[10,50,100]} appends
                // 10, 50 and 100 to asmBarrierRankSplits. Buckets with other ids are ignored, and
                // two buckets with the same id concatenate their lists.
                if (id.equals("main-asm")) {
                    for (JsonValue value1 : barrierRankList) {
                        asmBarrierRankSplits.add(value1.asInt());
                    }
                } else if (id.equals("main-rush")) {
                    for (JsonValue value1 : barrierRankList) {
                        rushBarrierRankSplits.add(value1.asInt());
                    }
                }
            }

        }
    }



    private void indexEntries(JsonValue entriesJson) {
        for (JsonValue childEntryJson : entriesJson) {
            indexEntry(childEntryJson);
        }
    }

    private void indexEntry(JsonValue entryJson) {
        // cache payload
        if (entryJson.has("payload")) {
            String entryId = entryJson.getString("id");
            JsonValue payload = entryJson.get("payload");
            // The stored value is the payload node of the parsed tree itself, and a repeated id
            // keeps the last payload seen.
            entryIdPayloadJsonMap.put(entryId, payload);
        }

        // recursively index child entries
        JsonValue children = entryJson.get("children");
        // Entries without a payload are still descended into, so payloads at any depth get
        // indexed.
        if (children != null && children.size != 0) {
            indexEntries(children);
        }
    }
}
