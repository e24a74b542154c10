/*
 * Passes a list of SKU strings whose details have been fetched to listeners, using a pooled event
 * from EventModule.
 */
package com.dralevia.engine.events.list.billing;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class BillingSKUDetailsFetchedEvent extends Event {

    public Array<String> skuList = new Array<>();

    public Array<String> getSkuList() {
        return this.skuList;
    }

    public static void fire(Array<String> skuList) {
        BillingSKUDetailsFetchedEvent event = API.get(EventModule.class).obtainFreeEvent(BillingSKUDetailsFetchedEvent.class);
        // The caller's entries are appended one by one, so the list the caller keeps is not shared
        // with the event.
        event.skuList.addAll(skuList);
        API.get(EventModule.class).fireEvent(event);
    }
}
