package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * One analytics event: name, params and the time it was registered. token is the hash that tells
 * the server which stored events it already has; eventId is the local row it was read from.
 */
public class Event {
  @SerializedName("name")
  private String name = null;

  @SerializedName("params")
  private Object params = null;

  @SerializedName("registerTime")
  private Long registerTime = null;

  @SerializedName("token")
  private String token = null;

  @SerializedName("eventId")
  private Integer eventId = null;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Object getParams() {
    return params;
  }

  public void setParams(Object params) {
    this.params = params;
  }

  public Event registerTime(Long registerTime) {
    this.registerTime = registerTime;
    return this;
  }

  public Long getRegisterTime() {
    return registerTime;
  }

  public void setRegisterTime(Long registerTime) {
    this.registerTime = registerTime;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public Event eventId(Integer eventId) {
    this.eventId = eventId;
    return this;
  }

  public Integer getEventId() {
    return eventId;
  }
}
