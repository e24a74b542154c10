/*
 * Builds and sends the analytics HTTP calls: a token request keyed by user id, and single or
 * batched event uploads authorised with that token. Every request is a JSON POST to the analytics
 * base URL plus a path, with its body serialised by AnalyticsUtil.ANALYTICS_JSON.
 * HttpRequestHandler sends it and parses the reply into the given response class for the callback.
 */
package com.dralevia.engine.platform.analytics;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.HttpRequestHandler;
import com.dralevia.engine.platform.analytics.request.FetchTokenRequest;
import com.dralevia.engine.platform.analytics.request.LogBatchEventsRequest;
import com.dralevia.engine.platform.analytics.request.LogEventRequest;
import com.dralevia.engine.platform.analytics.response.FetchTokenResponse;
import com.dralevia.engine.platform.analytics.response.LogBatchEventsResponse;
import com.dralevia.engine.platform.analytics.response.LogEventResponse;
import com.dralevia.engine.platform.analytics.util.AnalyticsUtil;

public class AnalyticsAPI {

	public static void fetchToken(String userId, AnalyticsApiCallback<FetchTokenResponse> callback) {
		Net.HttpRequest request = createTokenRequest(userId);
		new HttpRequestHandler<FetchTokenResponse>(request, callback, FetchTokenResponse.class).sendRequest();
	}

	public static void logEvent(LogEventRequest logEventRequest, String token, AnalyticsApiCallback<LogEventResponse> callback) {
		Net.HttpRequest request = createLogeRequest("/logEvent", token, logEventRequest);
		new HttpRequestHandler<LogEventResponse>(request, callback, LogEventResponse.class).sendRequest();
	}

	public static void logBatchEvent(LogBatchEventsRequest logEventsRequest, String token, AnalyticsApiCallback<LogBatchEventsResponse> callback) {

		// A null token sends nothing: the callback fails at once with a built response carrying
		// code 3 and HTTP status 401.
		if (token == null) {
			LogBatchEventsResponse response = new LogBatchEventsResponse();
			response.setMessage("Token is null");
			response.setCode(3);
			callback.onFail(response, 401);
			return;
		}

		Net.HttpRequest request = createLogeRequest("/logEventsBatch", token, logEventsRequest);
		new HttpRequestHandler<LogBatchEventsResponse>(request, callback, LogBatchEventsResponse.class).sendRequest();
	}


	private static Net.HttpRequest createTokenRequest(String userId) {
		final FetchTokenRequest fetchTokenRequest = new FetchTokenRequest();
		fetchTokenRequest.setUserId(userId);

		HttpRequestBuilder requestBuilder = new HttpRequestBuilder().newRequest();
		requestBuilder.url(EngineGlobal.getAnalyticsUrl() + "/token");
		// The token call is authorised by the client secret header instead of a bearer token.
		requestBuilder.header("x-client-secret", EngineGlobal.getAnalyticsSecret());
		requestBuilder.header("Content-Type", "application/json");
		baseRequest(fetchTokenRequest, requestBuilder);

		return requestBuilder.build();
	}

	private static Net.HttpRequest createLogeRequest(String path, String token, Object data) {

		HttpRequestBuilder requestBuilder = new HttpRequestBuilder().newRequest();
		requestBuilder.url(EngineGlobal.getAnalyticsUrl() + path);
		requestBuilder.header("Content-Type", "application/json");
		// Event calls carry the previously fetched token as a bearer token.
		requestBuilder.header("Authorization", "Bearer " + token);
		baseRequest(data, requestBuilder);

		return requestBuilder.build();
	}

	private static void baseRequest(Object data, HttpRequestBuilder requestBuilder) {
		// libGDX request timeouts are in milliseconds, so this allows 100 seconds; a null payload
		// sends the POST without a body.
		requestBuilder.timeout(100_000);
		requestBuilder.method("POST");
		if (data != null) {
			requestBuilder.content(AnalyticsUtil.ANALYTICS_JSON.serialize(data));
		}
	}
}
