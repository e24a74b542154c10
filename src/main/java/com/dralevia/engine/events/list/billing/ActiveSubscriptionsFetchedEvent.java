/*
 * Packs the SKUs of the active subscriptions, an iOS receipt string and a flag for the migrate
 * check into a pooled event taken from EventModule. The event is then fired to its listeners,
 * which read the values back through the getters.
 */
package com.dralevia.engine.events.list.billing;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ActiveSubscriptionsFetchedEvent extends Event {

    public Array<String> skuList = new Array<>();
    private boolean shouldMigrateCheck;
    private String iosReceipt;

    public Array<String> getSkuList() {
        return this.skuList;
    }

    public boolean isShouldMigrateCheck() {
        return shouldMigrateCheck;
    }

    public String getIosReceipt() {
        return this.iosReceipt;
    }

    public static void fire(Array<String> skuList, String iosReceipt, boolean isShouldMigrateCheck) {
        ActiveSubscriptionsFetchedEvent event = API.get(EventModule.class).obtainFreeEvent(ActiveSubscriptionsFetchedEvent.class);
        // The SKUs are appended to this event's own list, so the array the caller passed in is
        // never stored on the event.
        event.skuList.addAll(skuList);
        event.shouldMigrateCheck = isShouldMigrateCheck;
        event.iosReceipt = iosReceipt;
        API.get(EventModule.class).fireEvent(event);
    }
}
