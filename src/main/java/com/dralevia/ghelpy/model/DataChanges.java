/*
 * Read-only model of three strings read from the JSON keys updateId, payload and data. The class
 * has no setters, so its values come only from the JSON it is read from.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * An update of the player's data from the server: its id, what it is for, and the compressed data.
 */
public class DataChanges {
  @SerializedName("updateId")
  private String updateId = null;

  @SerializedName("payload")
  private String payload = null;

  @SerializedName("data")
  private String data = null;

  public String getUpdateId() {
    return updateId;
  }

  public String getPayload() {
    return payload;
  }

  public String getData() {
    return data;
  }
}
