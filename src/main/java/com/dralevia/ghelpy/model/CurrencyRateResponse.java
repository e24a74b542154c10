/*
 * Read-only reply model filled from JSON by key: a Status and the rate as a BigDecimal.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;

/**
 * Reply of GET /purchase/currencyRate: how much one unit of the base currency is in the other.
 */
public class CurrencyRateResponse {
  @SerializedName("status")
  private Status status = null;

  /**
   * BigDecimal keeps the decimal digits of the rate exactly as they were sent.
   */
  @SerializedName("rate")
  private BigDecimal rate = null;

  public Status getStatus() {
    return status;
  }

  public BigDecimal getRate() {
    return rate;
  }
}
