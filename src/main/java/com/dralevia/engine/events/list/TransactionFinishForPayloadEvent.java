/*
 * Event wrapping a RewardPayload. fire sets it on an instance obtained from EventModule and fires
 * it, and reset drops the reference afterwards.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TransactionFinishForPayloadEvent extends Event {

    /**
     * Package-private, so classes in this package can reach the field without going through fire.
     */
    RewardPayload payload;

    public RewardPayload getPayload() {
        return payload;
    }

    public static void fire(RewardPayload payload) {
        TransactionFinishForPayloadEvent transactionFinishEvent =
                API.get(EventModule.class).obtainFreeEvent(TransactionFinishForPayloadEvent.class);

        transactionFinishEvent.payload = payload;

        API.get(EventModule.class).fireEvent(transactionFinishEvent);
    }

    @Override
    public void reset() {
        // The base reset runs first, then the payload is set to null so the event stops referring
        // to it.
        super.reset();
        payload = null;
    }
}
