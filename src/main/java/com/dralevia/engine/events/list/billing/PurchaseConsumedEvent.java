/*
 * Sends the SKU of a consumed purchase, together with its custom SKU product, to listeners through
 * a pooled EventModule event. Both values are read from a LocalPurchaseRecord.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;

public class PurchaseConsumedEvent extends Event {

    private String sku;
    private String customPayloadSKU;

    public String getSku () {
        return sku;
    }

    public String getCustomPayloadSKU () { return customPayloadSKU; }

    public static void quickFire (LocalPurchaseRecord localPurchaseRecord) {
        EventModule eventModule = API.get(EventModule.class);
        PurchaseConsumedEvent event = eventModule.obtainFreeEvent(PurchaseConsumedEvent.class);
        // The SKU is reached through the to-send payload and two nested getData calls, while the
        // custom SKU comes straight from the record itself.
        String sku = localPurchaseRecord.getToSendPayload().getData().getData().getSku();
        String customSKUProduct = localPurchaseRecord.getCustomSKUProduct();
        event.sku = sku;
        event.customPayloadSKU = customSKUProduct;
        eventModule.fireEvent(event);
    }
}
