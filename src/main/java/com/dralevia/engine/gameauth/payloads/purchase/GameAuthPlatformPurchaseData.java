/*
 * Common contract for per-platform purchase details, so GameAuthPurchaseData can hold any
 * platform's SKU, custom SKU and token the same way.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

public abstract class GameAuthPlatformPurchaseData {
    public abstract String getSku();

    public abstract String getCustomSku();

    public abstract String getPurchaseTokenOrTransactionId();

    public abstract void setCustomSku(String customSku);
}
