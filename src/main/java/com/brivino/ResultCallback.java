/*
 * Single-method callback that receives a ResultWrapper pairing a call's result with its status
 * object.
 */
package com.brivino;

import com.brivino.model.Status;

/**
 * Takes the result of a support call on the main thread, together with its status.
 */
public interface ResultCallback<T> {

    void onResult(ResultWrapper<T> response);

    class ResultWrapper<T> {
        private final T result;
        private final Status status;

        public ResultWrapper(T result, Status status) {
            this.result = result;
            this.status = status;
        }

        public T getResult() {
            return result;
        }

        /**
         * NOK when the reply carried no status.
         */
        public Status.ValueEnum getStatus() {
            // Callers can therefore compare against OK alone, because a missing status object and
            // a status with no value both count as failure.
            return status == null || status.getValue() == null ? Status.ValueEnum.NOK : status.getValue();
        }
    }
}
