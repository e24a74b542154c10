/*
 * Holds one analytics event (name, params, time, registration time and the local row id) so it can
 * be read from a stored row and sent in a request. It carries Gson field names for the network
 * side and implements libGDX Json.Serializable for reading stored rows. The fluent setters (name,
 * params, time, eventId) return the same object so a request can be built in one expression.
 * equals, hashCode and toString cover the event's identity fields.
 */
package com.dralevia.engine.platform.analytics;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Objects;

public class AnalyticsEvent implements Json.Serializable {

    @SerializedName("name")
    private String name = null;

    @SerializedName("params")
    private Object params = null;

    @SerializedName("time")
    private Long time = null;

    @SerializedName("registerTime")
    private Long registerTime = null;

    /**
     * Set from the local row id when the event is read, and matched against the server's failed
     * list to decide which rows to delete.
     */
    @SerializedName("eventClientId")
    private String eventClientId = null;

    public void setEventClientId(String eventClientId) {
        this.eventClientId = eventClientId;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setParams(Object params) {
        this.params = params;
    }

    public void setRegisterTime(Long registerTime) {
        this.registerTime = registerTime;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public Object getParams() {
        return params;
    }

    public Long getTime() {
        return time;
    }

    public Long getRegisterTime() {
        return registerTime;
    }

    public String getEventClientId() {
        return eventClientId;
    }

    public AnalyticsEvent name(String name) {
        this.name = name;
        return this;
    }

    public AnalyticsEvent params(Object params) {
        this.params = params;
        return this;
    }

    public AnalyticsEvent time(Long time) {
        this.time = time;
        return this;
    }

    public AnalyticsEvent eventId(String eventId) {
        this.eventClientId = eventId;
        return this;
    }



    @Override
    public boolean equals(java.lang.Object o) {
        boolean _ret;
        if (this == o) {
            _ret = true;
        } else {
            if (o != null && this.getClass() == o.getClass()) {
                AnalyticsEvent event = (AnalyticsEvent) o;
                // Compares name, params, time and eventClientId but not registerTime; hashCode
                // uses the same four fields, so equal events hash alike.
                _ret = (!Objects.equals(this.name, event.name) || !Objects.equals(this.params, event.params) || !Objects.equals(this.time, event.time) || !Objects.equals(this.eventClientId, event.eventClientId)) ? false : true;
            } else {
                _ret = false;
            }
        }
        return _ret;
    }

    @Override
    public int hashCode() {
        int _result = Objects.hash(this.name, this.params, this.time, this.eventClientId);
        return _result;
    }

    @Override
    public String toString() {
        CharArray sb = new CharArray();
        sb.append("class Event {\n");
        sb.append("    name: ").append(this.toIndentedString(this.name)).append("\n");
        sb.append("    params: ").append(this.toIndentedString(this.params)).append("\n");
        sb.append("    time: ").append(this.toIndentedString(this.time)).append("\n");
        sb.append("    eventClientId: ").append(this.toIndentedString(this.eventClientId)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Indents each continuation line by four spaces so a multi-line value stays nested under its
     * field name.
     */
    private String toIndentedString(java.lang.Object o) {
        String _ret;
        if (o == null) {
            _ret = "null";
        } else {
            _ret = o.toString().replace("\n", "\n    ");
        }
        return _ret;
    }

    @Override
    public void write(Json json) {
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        params = new HashMap<String, Object>();

        this.name = jsonData.getString("name", null);
        this.time = jsonData.getLong("time", 0);
        this.registerTime = jsonData.getLong("registerTime", 0);
        this.eventClientId = jsonData.getString("eventClientId", null);

        Object o = json.readValue(HashMap.class, jsonData.get("params"));
        this.params = o;
    }


}
