/*
 * Reads the delivery key and the event id straight from the root of a rush ended socket message,
 * with no payload lookup and no reset.
 */
package com.dralevia.zombieoutpost.events.sock;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommEvent;

public class SockRushEnded implements ISockCommEvent{

    private String deliveryKey;
    private String eventId;

    public String getEventId() {
        return eventId;
    }

    public String getDeliveryKey() {
        return deliveryKey;
    }

    @Override
    public void load(JsonValue data) {
        // getString without a default throws when the key is missing.
        deliveryKey = data.getString("deliveryKey");
        eventId = data.getString("eventId");
    }
}
