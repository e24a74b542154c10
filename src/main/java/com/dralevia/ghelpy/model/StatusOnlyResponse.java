/*
 * Read-only model with a single Status field, read from the JSON key status.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply that carries only its status.
 */
public class StatusOnlyResponse {
  @SerializedName("status")
  private Status status = null;

  public Status getStatus() {
    return status;
  }
}
