/*
 * Declares the engine's in-app billing service. It covers SKU and subscription lists, product info
 * fetches, starting and validating purchases, consuming or acknowledging locally recorded
 * purchases, restore, and subscription tokens.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;
import com.dralevia.engine.platform.billing.ProductType;

public interface IBilling<T> extends LauncherInjectable<T> {
    void restore();

    void subMigrate();

    void setSKUList(Array<Sku> skus);

    void setSubscriptionsSKUList(Array<String> skuList);

    void fetchAdditionalSkus(Array<String> additionalSkus);

    /**
     * Takes a purchase's product type, identifiers, package name and raw receipt; eptv, i and
     * params are passed on as they stand.
     */
    void commonValidatePurchaseViaAuth(ProductType productType, IPurchase purchase, String skuRaw, String orderId, String purchaseToken, String rawReceipt, String packageName, String eptv, int i, ObjectMap params);

    void fetchProductInfos();

    boolean purchaseProduct(String sku, String developerPayload);

    boolean preProcessPurchaseProduct(String sku, String developerPayload);

    String getAndConsumeCustomSKUForSku(String sku);

    void consumePurchase(LocalPurchaseRecord localPurchaseRecord);

    void acknowledgePurchase(LocalPurchaseRecord recordFromPurchase);

    void startProcessing();

    IAPData getSkuData(String sku);

    ObjectMap<String, IAPData> getFakeDataMap();

    /**
     * Receives the local record of a purchase whose provisioning reached its failure limit.
     */
    void reachedProvisionFailureAmount(LocalPurchaseRecord localPurchaseRecord);

    ObjectMap<String, String> getSubscriptionTokenMap();
}
