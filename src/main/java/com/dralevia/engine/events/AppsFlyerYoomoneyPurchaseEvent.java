/*
 * Purchase event that reports one set of fields to AppsFlyer as af_purchase and another to general
 * tracking as purchase, each field taking part according to which annotation it carries. Fields
 * with only AppsflierTrackingField belong to the AppsFlyer set, fields with only TrackingField
 * belong to the tracking set, and sku and transactionId are in both. Callers fill the fields
 * through the setters before firing. The getters and setters only store and return values and do
 * no checks.
 */
package com.dralevia.engine.events;

/**
 * Marks purchase via yoomoney
 */
@AppsFlierEvent(eventName = "af_purchase")
@TrackingEvent(eventName = "purchase")
public class AppsFlyerYoomoneyPurchaseEvent extends Event{


    /**
     * None of these fields is cleared by reset(), which this class does not override, so a reused
     * instance keeps its earlier values until they are set again.
     */
    @AppsflierTrackingField(fieldName = "sku")
    @TrackingField(fieldName = "sku")
    private String sku;
    @AppsflierTrackingField(fieldName = "product_id")
    private String productId;
    @AppsflierTrackingField(fieldName = "af_currency")
    private String currency;
    @AppsflierTrackingField(fieldName = "af_revenue")
    private float revenue;
    /**
     * One value under two keys: transaction_id in the AppsFlyer set and order_id in the tracking
     * set.
     */
    @AppsflierTrackingField(fieldName = "transaction_id")
    @TrackingField(fieldName = "order_id")
    private String transactionId;
    @AppsflierTrackingField(fieldName = "sku_group")
    private String skuGroup;
    @AppsflierTrackingField(fieldName = "purchase_count")
    private int purchaseCount;

    @TrackingField(fieldName = "value_usd")
    private float valueUsd;
    /**
     * These flags start false on each new instance, so tracking reports them as false unless a
     * caller sets them.
     */
    @TrackingField(fieldName = "test")
    private boolean test = false;
    @TrackingField(fieldName = "is_refunded")
    private boolean is_refunded = false;
    @TrackingField(fieldName = "is_renewed")
    private boolean is_renewed = false;
    /**
     * Stays yoomoney unless setType replaces it, so tracking sees yoomoney by default.
     */
    @TrackingField(fieldName = "type")
    private String type = "yoomoney";


    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getRevenue() {
        return revenue;
    }

    public void setRevenue(float revenue) {
        this.revenue = revenue;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getSkuGroup() {
        return skuGroup;
    }

    public void setSkuGroup(String skuGroup) {
        this.skuGroup = skuGroup;
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    public void setPurchaseCount(int purchaseCount) {
        this.purchaseCount = purchaseCount;
    }

    public float getValueUsd() {
        return valueUsd;
    }

    public void setValueUsd(float valueUsd) {
        this.valueUsd = valueUsd;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public boolean is_refunded() {
        return is_refunded;
    }

    public void set_refunded(boolean is_refunded) {
        this.is_refunded = is_refunded;
    }

    public boolean is_renewed() {
        return is_renewed;
    }

    public void set_renewed(boolean is_renewed) {
        this.is_renewed = is_renewed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
