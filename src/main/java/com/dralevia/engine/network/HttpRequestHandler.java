/*
 * Sends a libGDX HTTP request and parses the body into clazz with a per-thread Json, calling
 * onResponse for 2xx codes and onFail for any other code. Transport failures, cancellation and a
 * status of -1 trigger a retry after requestDelay seconds, limited to retryLimit attempts when a
 * limit is set.
 */
package com.dralevia.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;

public class HttpRequestHandler<T> implements Net.HttpResponseListener {
    protected final static ThreadLocal<Json> localJson = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue() {
            Json json =  new Json();
            json.setIgnoreUnknownFields(true);
            return json;
        }
    };

    private final Net.HttpRequest request;
    protected final HttpResponseCallback<T> callback;
    protected final Class<T> clazz;
    /**
     * -1 means retries are unlimited.
     */
    private int retryLimit = -1;
    private int retryCount = 0;
    /**
     * Given in seconds, as libGDX Timer expects.
     */
    private float requestDelay = 5f;

    public HttpRequestHandler(Net.HttpRequest request, HttpResponseCallback<T> callback, Class<T> clazz) {
        this.request = request;
        this.callback = callback;
        this.clazz = clazz;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void sendRequest() {
        Gdx.app.getNet().sendHttpRequest(request, this);
    }

    public void retry() {
        // Example: with a limit of 2, retries run with counts 0 and 1, and the third failure calls
        // onFail(null, 400) without sending. The counter increments as soon as a retry is queued,
        // not when it runs.
        if(retryLimit == -1 || retryCount < retryLimit) {
            callback.onRetry(retryCount);
            // The Timer task is scheduled from the application thread through postRunnable.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            sendRequest();
                        }
                    }, requestDelay);
                }
            });
            retryCount++;
        } else {
            callback.onFail(null, 400);
        }
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int status = httpResponse.getStatus().getStatusCode();
        String result = httpResponse.getResultAsString();
        if(status == -1) {
            retry();
        } else {
            try {
                Json json = localJson.get();
                // The body is parsed before the status is checked, so failure codes also get a
                // typed body when it parses; a parse error gives onFail(null, status).
                T response = json.fromJson(clazz, result);
                if(status >= 200 && status <= 299) {
                    callback.onResponse(response);
                } else {
                    callback.onFail(response, status);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(null, status);
            }
        }
    }

    @Override
    public void failed(Throwable t) {
        t.printStackTrace();
        retry();
    }

    @Override
    public void cancelled() {
        retry();
    }
}
