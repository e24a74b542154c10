/*
 * Request model that pairs one user id with one Event; both are set through plain setters and sent
 * under the keys userId and event.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /gstat/logEvent: one event of one user.
 */
public class LogEventRequest {
  @SerializedName("userId")
  private String userId = null;

  @SerializedName("event")
  private Event event = null;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public Event getEvent() {
    return event;
  }

  public void setEvent(Event event) {
    this.event = event;
  }
}
