/*
 * Receives a request's result; the model is null on most errors, but a StatusDataModel arrives
 * even when error is true.
 */
package com.dralevia.engine.network;

public interface APICallback<T extends ADataModel> {
    void handle(T model, boolean error);
}
