/*
 * Announces through EventModule that a purchase was consumed, carrying its purchase token for
 * listeners to read with getPurchaseToken.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PurchaseConsumeCompleteEvent extends Event {

    private String purchaseToken;

    public PurchaseConsumeCompleteEvent() {

    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String info) {
        this.purchaseToken = info;
    }

    /**
     * The argument is stored through the setter before the event is fired; a null token is passed
     * on unchanged.
     */
    public static void fire(String info) {
        PurchaseConsumeCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(PurchaseConsumeCompleteEvent.class);
        event.setPurchaseToken(info);
        API.get(EventModule.class).fireEvent(event);
    }
}
