/*
 * Request model with the same purchase fields as PurchaseValidateRequest plus userParams and
 * productType. Every field has a chaining setter that returns this, so a request can be built in
 * one expression, and each field is written under its @SerializedName key.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;
import java.util.Map;

/**
 * Body of POST /purchase/validateAndLog: the purchase with the user's analytics params.
 */
public class PurchaseValidateAndLogRequest {
  @SerializedName("sku")
  private String sku = null;

  @SerializedName("purchaseToken")
  private String purchaseToken = null;

  @SerializedName("platform")
  private String platform = null;

  /**
   * A BigDecimal keeps the exact decimal digits of the amount; 4.99, for example, is not turned
   * into a binary fraction as a double would be.
   */
  @SerializedName("price")
  private BigDecimal price = null;

  @SerializedName("currency")
  private String currency = null;

  /**
   * Values are typed Object, so any value that can be written as JSON may go in; the map is kept
   * by reference and not copied.
   */
  @SerializedName("userParams")
  private Map<String, Object> userParams = null;

  @SerializedName("productType")
  private String productType = null;

  public PurchaseValidateAndLogRequest sku(String sku) {
    this.sku = sku;
    return this;
  }

  public String getSku() {
    return sku;
  }

  public PurchaseValidateAndLogRequest purchaseToken(String purchaseToken) {
    this.purchaseToken = purchaseToken;
    return this;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public PurchaseValidateAndLogRequest platform(String platform) {
    this.platform = platform;
    return this;
  }

  public String getPlatform() {
    return platform;
  }

  public PurchaseValidateAndLogRequest price(BigDecimal price) {
    this.price = price;
    return this;
  }

  public BigDecimal getPrice() {
    return price;
  }

  public PurchaseValidateAndLogRequest currency(String currency) {
    this.currency = currency;
    return this;
  }

  public String getCurrency() {
    return currency;
  }

  /**
   * Stores the caller's own map, so entries added to it afterwards still reach the request.
   */
  public PurchaseValidateAndLogRequest userParams(Map<String, Object> userParams) {
    this.userParams = userParams;
    return this;
  }

  public Map<String, Object> getUserParams() {
    return userParams;
  }

  public PurchaseValidateAndLogRequest productType(String productType) {
    this.productType = productType;
    return this;
  }

  public String getProductType() {
    return productType;
  }
}
