/*
 * Sends a libGDX HTTP request and exposes the outcome as a GdxPromise. Any HTTP response completes
 * the promise, whatever its status code. Only transport failures are retried, resending the same
 * request after a fixed delay until maxRetries extra attempts are used, so maxRetries 2 allows
 * three sends in all.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.util.concurrent.TimeUnit;

public class NetUtils {
	public static GdxPromise<PromiseHttpResponse> sendHttpRequestWithRetry(Net.HttpRequest request, int maxRetries, long retryDelayMillis) {
		GdxPromise<PromiseHttpResponse> promise = new GdxPromise<>();
		sendHttpRequest(request, promise, maxRetries, retryDelayMillis, 0);
		return promise;
	}

	private static void sendHttpRequest(final Net.HttpRequest request, final GdxPromise<PromiseHttpResponse> promise, final int maxRetries, final long retryDelayMillis, final int currentRetryCount) {
		Gdx.app.getNet().sendHttpRequest(request, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse response) {
				PromiseHttpResponse promiseResponse = new PromiseHttpResponse(response);
				promise.complete(promiseResponse);
			}

			@Override
			public void failed(Throwable t) {
				if (currentRetryCount < maxRetries) {
					try {
						// Sleeps on the thread that delivered the failure; an interrupt fails the
						// promise with that InterruptedException and stops retrying.
						TimeUnit.MILLISECONDS.sleep(retryDelayMillis);
					} catch (InterruptedException e) {
						promise.fail(e);
						return;
					}
					sendHttpRequest(request, promise, maxRetries, retryDelayMillis, currentRetryCount + 1);
				} else {
					promise.fail(t);
				}
			}

			@Override
			public void cancelled() {
				promise.fail(new Exception("Request cancelled"));
			}
		});
	}

	public static class PromiseHttpResponse {
		private final int statusCode;

		private final String resultAsString;

		public int getStatusCode() {
			return statusCode;
		}

		public String getResultAsString() {
			return resultAsString;
		}

		/**
		 * Copies status and body at once so they remain readable after the listener returns.
		 */
		public PromiseHttpResponse(Net.HttpResponse response) {
			this.statusCode = response.getStatus().getStatusCode();
			this.resultAsString = response.getResultAsString();
		}
	}
}
