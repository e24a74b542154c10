/*
 * Wraps a virtual-currency purchase as an IPurchase on the desktop platform, built from a SKU, a
 * custom SKU and an order id.
 */
package com.dralevia.engine.platform.billing;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.platform.IPurchase;

public class VirtualCurrencyIPurchase implements IPurchase {

    private final String sku;
    private final String customSku;
    private final String orderId;

    public VirtualCurrencyIPurchase(String sku, String customSku, String orderId) {
        this.sku = sku;
        this.customSku = customSku;

        this.orderId = orderId;
    }

    public static VirtualCurrencyIPurchase create (String sku, String customSku, String orderId) {
        return new VirtualCurrencyIPurchase(sku, customSku, orderId);
    }

    @Override
    public String getPackage() {
        // The package comes from the global engine setting, not from the constructor.
        return EngineGlobal.getPackageName();
    }

    @Override
    public String getSKU() {
        return sku;
    }

    @Override
    public String getOrderID() {
        return orderId;
    }

    @Override
    public PurchasePlatform getPurchasePlatform() {
        return PurchasePlatform.DESKTOP;
    }

    /**
     * The order id doubles as the purchase token and the developer payload, so all three getters
     * return the same string.
     */
    @Override
    public String getPurchaseToken() {
        return orderId;
    }

    @Override
    public String getDeveloperPayload() {
        return orderId;
    }
}
