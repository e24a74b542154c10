/*
 * A Gson-serialized body built with chained setters that each return this, for example new
 * LogBatchEventsRequest().events(list).batchSendTime(now). The env and appId fields are written to
 * JSON but have no getters.
 */
package com.dralevia.engine.platform.analytics.request;

import com.dralevia.engine.platform.analytics.AnalyticsEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of POST /logEventsBatch: the buffered events with the time the batch was sent.
 */
public class LogBatchEventsRequest {

	@SerializedName("events")
	private List<AnalyticsEvent> events;

	/**
	 * A boxed Long, so an unset time stays null, and Gson leaves null fields out by default.
	 */
	@SerializedName("batchSendTime")
	private Long batchSendTime;

	@SerializedName("env")
	private String env;

	@SerializedName("appId")
	private String appId;

	public LogBatchEventsRequest events(List<AnalyticsEvent> events) {
		this.events = events;
		return this;
	}

	public LogBatchEventsRequest batchSendTime(Long batchSendTime) {
		this.batchSendTime = batchSendTime;
		return this;
	}

	public LogBatchEventsRequest env(String env) {
		this.env = env;
		return this;
	}

	public LogBatchEventsRequest appId(String appId) {
		this.appId = appId;
		return this;
	}

	public List<AnalyticsEvent> getEvents() {
		return events;
	}

	public Long getBatchSendTime() {
		return batchSendTime;
	}
}
