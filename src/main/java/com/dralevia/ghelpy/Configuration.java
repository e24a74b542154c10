/*
 * Shares one ApiClient across the process. The API classes' no-argument constructors copy it when
 * they run, so a client set later only reaches instances created after that.
 */
package com.dralevia.ghelpy;

/**
 * Holds the ApiClient that every API class uses unless it is given another.
 */
public class Configuration {
    private static ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }

    public static void setDefaultApiClient(ApiClient apiClient) {
        defaultApiClient = apiClient;
    }
}
