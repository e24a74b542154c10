/*
 * Read-only reply model that carries only a Status, read from the JSON key status.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /purchase/validate.
 */
public class PurchaseValidateResponse {
  @SerializedName("status")
  private Status status = null;

  public Status getStatus() {
    return status;
  }
}
