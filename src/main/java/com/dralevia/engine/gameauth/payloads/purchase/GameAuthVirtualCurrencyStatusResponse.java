/*
 * Response listing virtual currency balances and pending purchases as arrays of two nested value
 * classes. Nothing in the class assigns these fields, so an unpopulated response returns null
 * arrays.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class GameAuthVirtualCurrencyStatusResponse extends GameAuthBaseResponse {

    VirtualCurrencyStatus[] currencyBalances;
    VirtualCurrencyPendingPurchase[] pendingPurchases;

    public VirtualCurrencyStatus[] getCurrencyBalances () {
        return currencyBalances;
    }

    public VirtualCurrencyPendingPurchase[] getPendingPurchases () {
        return pendingPurchases;
    }

    /**
     * One balance entry: a currency code and its integer amount.
     */
    public static class VirtualCurrencyStatus {
        String currency;
        int amount;

        public String getCurrency () {
            return currency;
        }

        public int getAmount () {
            return amount;
        }
    }

    /**
     * A pending purchase, linking the SKU and custom SKU to a currency and an order id, matching
     * the fields used in GameAuthPurchaseData.
     */
    public static class VirtualCurrencyPendingPurchase {
        String sku;
        String customSku;
        String currency;
        String orderId;

        public String getSku () {
            return sku;
        }

        public String getCustomSku () {
            return customSku;
        }

        public String getCurrency () {
            return currency;
        }

        public String getOrderId () {
            return orderId;
        }
    }

}
