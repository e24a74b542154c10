/*
 * A billing event that carries a subscription purchase token. fire obtains an instance from
 * EventModule rather than constructing one, sets the token and dispatches it.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PurchaseSubscriptionCompleteEvent extends Event {

    private String purchaseToken;

    /**
     * The token is set before fireEvent so listeners read it already filled.
     */
    public static void fire(String purchaseToken) {
        PurchaseSubscriptionCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(PurchaseSubscriptionCompleteEvent.class);
        event.setPurchaseToken(purchaseToken);
        API.get(EventModule.class).fireEvent(event);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
