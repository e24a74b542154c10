/*
 * Holds the store details of one in-app product, with Lombok generating its accessors, equals,
 * hashCode and toString.
 */
package com.dralevia.engine.platform.billing;

import lombok.Data;

@Data
public class IAPData {

    String sku; // product id

    String priceString;
    String originalPrice;
    String currencySymbol;
    String currencyCode;
    float price;

    String name;

    public IAPData(String sku, float price) {
        this.sku = sku;
        this.price = price;
        // The dollar text comes from float concatenation, so 4.99f gives "$4.99" and 5f gives
        // "$5.0", and the original price gets the same text.
        this.originalPrice = this.priceString = "$" + price;
        this.currencySymbol = "$";
        this.currencyCode = "USD";
        this.name = "";
    }

    public IAPData(String sku, String priceString, String originalPrice, String currencyCode, float price,
            String currencySymbol, String name) {
        this.sku = sku;
        this.priceString = priceString;
        this.originalPrice = originalPrice;
        this.price = price;
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
        this.name = name;
    }
}
