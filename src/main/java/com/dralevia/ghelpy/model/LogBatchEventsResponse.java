/*
 * Read-only reply model with a Status, a list of integer event ids and a list of token strings.
 * All three are filled from JSON and stay null when the reply omits them.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of /gstat/logEventsBatch: the row ids of the events taken and the tokens the server holds.
 */
public class LogBatchEventsResponse {
  @SerializedName("status")
  private Status status = null;

  @SerializedName("eventIds")
  private List<Integer> eventIds = null;

  @SerializedName("currentTokens")
  private List<String> currentTokens = null;

  public Status getStatus() {
    return status;
  }

  public List<Integer> getEventIds() {
    return eventIds;
  }

  public List<String> getCurrentTokens() {
    return currentTokens;
  }
}
