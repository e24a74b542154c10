/*
 * In onFail the response is null when the body could not be parsed or the retry limit was reached.
 */
package com.dralevia.engine.network;

public interface HttpResponseCallback<T> {

    void onResponse(T response);

    void onFail(T response, int statusCode);

    void onRetry(int retryCount);
}
