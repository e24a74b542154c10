/*
 * Request model whose four fields are set by chaining methods that each return this, and that is
 * written to JSON under the @SerializedName keys.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /gdata/save: the player's data, compressed, with the client version and the last
 * update id the device has claimed.
 */
public class DataSaveRequest {
  @SerializedName("compressedData")
  private String compressedData = null;

  @SerializedName("clientVersion")
  private String clientVersion = null;

  /**
   * Boxed Boolean rather than boolean, so the field stays null when it is never set, which is
   * distinct from false.
   */
  @SerializedName("corrupted")
  private Boolean corrupted = null;

  @SerializedName("updateId")
  private String updateId = null;

  public DataSaveRequest compressedData(String compressedData) {
    this.compressedData = compressedData;
    return this;
  }

  public String getCompressedData() {
    return compressedData;
  }

  public DataSaveRequest clientVersion(String clientVersion) {
    this.clientVersion = clientVersion;
    return this;
  }

  public String getClientVersion() {
    return clientVersion;
  }

  public DataSaveRequest corrupted(Boolean corrupted) {
    this.corrupted = corrupted;
    return this;
  }

  /**
   * Returns the boxed value, which is null if corrupted was never set; unboxing that null into a
   * boolean would throw NullPointerException.
   */
  public Boolean isCorrupted() {
    return corrupted;
  }

  public DataSaveRequest updateId(String updateId) {
    this.updateId = updateId;
    return this;
  }

  public String getUpdateId() {
    return updateId;
  }
}
