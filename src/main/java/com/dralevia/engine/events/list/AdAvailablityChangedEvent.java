/*
 * Event pairing a product string with an availability flag. fire sets both on an instance obtained
 * from EventModule and fires it, and listeners read the values back through the two getters.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class AdAvailablityChangedEvent extends Event {

    private String product;
    private boolean available;

    public String getProduct() {
        return product;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Neither argument is checked, so a null product is stored as given.
     */
    public static void fire(String product, boolean available) {
        AdAvailablityChangedEvent adAvailablityChangedEvent = API.get(EventModule.class).obtainFreeEvent(AdAvailablityChangedEvent.class);
        adAvailablityChangedEvent.product = product;
        adAvailablityChangedEvent.available = available;
        API.get(EventModule.class).fireEvent(adAvailablityChangedEvent);
    }
}
