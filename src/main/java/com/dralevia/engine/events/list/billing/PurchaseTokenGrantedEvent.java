/*
 * A billing event reporting that a purchase token was granted for a SKU and a product type. The
 * static fire method obtains an instance from EventModule instead of constructing one, sets all
 * three fields through the public setters and then passes it to fireEvent. Listeners therefore
 * receive the event with every field already assigned.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.billing.ProductType;

public class PurchaseTokenGrantedEvent extends Event {


    private ProductType productType;
    private String purchaseToken;
    private String sku;

    /**
     * Arguments are stored exactly as given, with no null or format checks before dispatch.
     */
    public static void fire(String purchaseToken, String sku, ProductType productType) {
        PurchaseTokenGrantedEvent event = API.get(EventModule.class).obtainFreeEvent(PurchaseTokenGrantedEvent.class);
        event.setPurchaseToken(purchaseToken);
        event.setSku(sku);
        event.setProductType(productType);
        API.get(EventModule.class).fireEvent(event);
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
