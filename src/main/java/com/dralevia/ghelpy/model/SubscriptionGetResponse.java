/*
 * Read-only reply model whose only field is the Status read from the JSON key status.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /purchase/subscription/{subscriptionId}.
 */
public class SubscriptionGetResponse {
  @SerializedName("status")
  private Status status = null;

  public Status getStatus() {
    return status;
  }
}
