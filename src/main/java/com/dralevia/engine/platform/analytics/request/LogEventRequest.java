/*
 * Request body that sends one analytics event on its own. The fluent setters each return the same
 * request, so event, env and appId can be chained before the object is turned into JSON under its
 * SerializedName keys.
 */
package com.dralevia.engine.platform.analytics.request;

import com.dralevia.engine.platform.analytics.AnalyticsEvent;
import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /logEvent: one event, sent at once.
 */
public class LogEventRequest {

	@SerializedName("event")
	private AnalyticsEvent event;

	@SerializedName("env")
	private String env;

	@SerializedName("appId")
	private String appId;

	public LogEventRequest event(AnalyticsEvent event) {
		this.event = event;
		return this;
	}

	public LogEventRequest env(String env) {
		this.env = env;
		return this;
	}

	public LogEventRequest appId(String appId) {
		this.appId = appId;
		return this;
	}

	public AnalyticsEvent getEvent() {
		return event;
	}

	public String getEnv() {
		return env;
	}

	public String getAppId() {
		return appId;
	}
}
