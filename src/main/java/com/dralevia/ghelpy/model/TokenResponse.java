/*
 * Read-only reply model with a Status and the token string, both null until they are filled from
 * the JSON keys status and token.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /token: the user's access token.
 */
public class TokenResponse {
  @SerializedName("status")
  private Status status = null;

  @SerializedName("token")
  private String token = null;

  public Status getStatus() {
    return status;
  }

  public String getToken() {
    return token;
  }
}
