/*
 * Carries a user id and three attribution strings as JSON fields under their @SerializedName keys.
 * source, campaign and medium have chaining setters that return this, while userId uses a plain
 * void setter.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /gstat/updateAttributionData: where the user came from.
 */
public class AttributionDataUpdateRequest {
  @SerializedName("userId")
  private String userId = null;

  @SerializedName("source")
  private String source = null;

  @SerializedName("campaign")
  private String campaign = null;

  @SerializedName("medium")
  private String medium = null;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * Returns this so calls can chain, as in new
   * AttributionDataUpdateRequest().source(s).campaign(c).medium(m).
   */
  public AttributionDataUpdateRequest source(String source) {
    this.source = source;
    return this;
  }

  public String getSource() {
    return source;
  }

  public AttributionDataUpdateRequest campaign(String campaign) {
    this.campaign = campaign;
    return this;
  }

  public String getCampaign() {
    return campaign;
  }

  public AttributionDataUpdateRequest medium(String medium) {
    this.medium = medium;
    return this;
  }

  public String getMedium() {
    return medium;
  }
}
