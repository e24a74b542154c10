/*
 * Request model holding a user id, a list of Event objects, a send time as a Long and a list of
 * token strings, all written to JSON under the @SerializedName keys.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of POST /gstat/logEventsBatch: stored events of one user, the time the batch was sent, and the
 * tokens the server still listed that the device no longer holds.
 */
public class LogBatchEventsRequest {
  @SerializedName("userId")
  private String userId = null;

  /**
   * The list is stored by reference, not copied, so changes made to it after events(...) show up
   * in the request.
   */
  @SerializedName("events")
  private List<Event> events = null;

  /**
   * Boxed Long, so null means the send time was never set.
   */
  @SerializedName("batchSendTime")
  private Long batchSendTime = null;

  @SerializedName("removedTokens")
  private List<String> removedTokens = null;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public LogBatchEventsRequest events(List<Event> events) {
    this.events = events;
    return this;
  }

  public List<Event> getEvents() {
    return events;
  }

  public LogBatchEventsRequest batchSendTime(Long batchSendTime) {
    this.batchSendTime = batchSendTime;
    return this;
  }

  public Long getBatchSendTime() {
    return batchSendTime;
  }

  public List<String> getRemovedTokens() {
    return removedTokens;
  }

  public void setRemovedTokens(List<String> removedTokens) {
    this.removedTokens = removedTokens;
  }
}
