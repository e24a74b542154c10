/*
 * Reads a JSON messageIds string array into a list that is kept across loads.
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.network.ADataModel;

import lombok.Getter;

public class MessageIdListModel extends ADataModel {

    @Getter
    Array<String> messageIds = new Array<>();
    ObjectMap<String, String> userParams = new ObjectMap<>();



    @Override
    public void load(JsonValue jsonValue) {
        // Clearing first makes each load replace the earlier ids instead of appending to them. The
        // messageIds key must be present.
        messageIds.clear();
        var messages =  jsonValue.get("messageIds").asStringArray();
        messageIds.addAll(messages);
    }
}
