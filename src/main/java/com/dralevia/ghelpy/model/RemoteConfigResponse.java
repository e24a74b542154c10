/*
 * Read-only reply model with a Status and a RemoteConfig, which is a list of KeyValue entries.
 * Both are filled from JSON and stay null if the reply omits them.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /remoteConfig.
 */
public class RemoteConfigResponse {
  @SerializedName("status")
  private Status status = null;

  @SerializedName("remoteConfig")
  private RemoteConfig remoteConfig = null;

  public Status getStatus() {
    return status;
  }

  public RemoteConfig getRemoteConfig() {
    return remoteConfig;
  }
}
