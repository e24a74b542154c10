/*
 * Receives each request outcome: parsed data, failure details, or a retry notice.
 */
package com.dralevia.engine.gameauth;

public interface GameAuthHttpResponseCallback<T> {

    void onFail(T data, GameAuthErrorCodes errorCode, int statusCode);

    void onResponse(T data);

    void onRetry(int retryCount);
}
