/*
 * Callback with one method that receives an exception.
 */
package com.dralevia.ghelpy.gstat;

public interface AnalyticsEventCallback {

    void onException(Exception e);

}
