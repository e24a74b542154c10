/*
 * Reads messageCount from the count endpoint's JSON. Lombok's @Data adds getter, setter, equals,
 * hashCode and toString.
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

import lombok.Data;

@Data
public class InboxCountDataModel extends ADataModel {
    private int messageCount;

    @Override
    public void load(JsonValue response) {
        messageCount = response.getInt("messageCount");
    }
}
