/*
 * Tells listeners what item a customer paid for and at which x and y position; fire fills the
 * three values and fires the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class CustomerPaidEvent extends Event {
    private String item;

    /**
     * Set only inside fire, since only the item has a public setter.
     */
    private float x, y;

    public String getItem () {
        return item;
    }

    public void setItem (String item) {
        this.item = item;
    }

    public float getX () {
        return x;
    }

    public float getY () {
        return y;
    }

    public static void fire (String item, float x, float y) {
        CustomerPaidEvent customerPaidEvent =
            API.get(EventModule.class).obtainFreeEvent(CustomerPaidEvent.class);
        customerPaidEvent.setItem(item);
        customerPaidEvent.x = x;
        customerPaidEvent.y = y;

        API.get(EventModule.class).fireEvent(customerPaidEvent);
    }
}
