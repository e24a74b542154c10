/*
 * Request model of a purchase: sku, purchase token, platform, price and currency. Each field is
 * set through a method that returns this so calls chain, and each is written to JSON under its
 * @SerializedName key.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;

/**
 * Body of POST /purchase/validate.
 */
public class PurchaseValidateRequest {
  @SerializedName("sku")
  private String sku = null;

  @SerializedName("purchaseToken")
  private String purchaseToken = null;

  @SerializedName("platform")
  private String platform = null;

  /**
   * BigDecimal keeps the price exact; a value such as 0.1 has no exact double form.
   */
  @SerializedName("price")
  private BigDecimal price = null;

  @SerializedName("currency")
  private String currency = null;

  /**
   * Chaining example: new PurchaseValidateRequest().sku(s).price(p).currency(c) sets three fields
   * and leaves the other two null.
   */
  public PurchaseValidateRequest sku(String sku) {
    this.sku = sku;
    return this;
  }

  public String getSku() {
    return sku;
  }

  public PurchaseValidateRequest purchaseToken(String purchaseToken) {
    this.purchaseToken = purchaseToken;
    return this;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public PurchaseValidateRequest platform(String platform) {
    this.platform = platform;
    return this;
  }

  public String getPlatform() {
    return platform;
  }

  public PurchaseValidateRequest price(BigDecimal price) {
    this.price = price;
    return this;
  }

  public BigDecimal getPrice() {
    return price;
  }

  public PurchaseValidateRequest currency(String currency) {
    this.currency = currency;
    return this;
  }

  public String getCurrency() {
    return currency;
  }
}
