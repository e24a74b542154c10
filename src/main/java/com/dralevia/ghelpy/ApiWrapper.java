/*
 * A static facade over the generated API clients, which are created lazily and cached in static
 * fields. Each call wraps the caller's callback in a GHelpyApiCallback. On an HTTP success, that
 * wrapper checks the Status object in the response body: OK reaches the caller's onSuccess, and
 * any other status becomes a GHelpyException sent to the GHelpyUser singleton. Whether a transport
 * failure reaches the caller differs from method to method, as noted on each.
 */
package com.dralevia.ghelpy;

import com.dralevia.ghelpy.api.GdataApi;
import com.dralevia.ghelpy.api.GenericApi;
import com.dralevia.ghelpy.api.GstatApi;
import com.dralevia.ghelpy.api.PurchaseApi;
import com.dralevia.ghelpy.api.RemoteconfigApi;
import com.dralevia.ghelpy.model.AttributionDataUpdateRequest;
import com.dralevia.ghelpy.model.CurrencyRateResponse;
import com.dralevia.ghelpy.model.DataSaveRequest;
import com.dralevia.ghelpy.model.LogBatchEventsRequest;
import com.dralevia.ghelpy.model.LogBatchEventsResponse;
import com.dralevia.ghelpy.model.LogEventRequest;
import com.dralevia.ghelpy.model.PurchaseValidateAndLogRequest;
import com.dralevia.ghelpy.model.PurchaseValidateRequest;
import com.dralevia.ghelpy.model.PurchaseValidateResponse;
import com.dralevia.ghelpy.model.RemoteConfigResponse;
import com.dralevia.ghelpy.model.Status;
import com.dralevia.ghelpy.model.StatusOnlyResponse;
import com.dralevia.ghelpy.model.SubscriptionGetResponse;
import com.dralevia.ghelpy.model.TokenRequest;
import com.dralevia.ghelpy.model.TokenResponse;
import com.dralevia.ghelpy.model.UpdateDataResponse;
import com.dralevia.ghelpy.model.ValidateAndLogResponse;

import java.util.List;
import java.util.Map;

public class ApiWrapper {

    /**
     * These stay null until their getter first runs, and every method below goes through the
     * getters.
     */
    private static GstatApi gstatApi;
    private static PurchaseApi purchaseApi;
    private static GdataApi gdataApi;
    private static GenericApi genericApi;
    private static RemoteconfigApi remoteConfig;

    public static GstatApi getApi() {
        // The client is created on first request and the same instance is reused after that.
        if(gstatApi == null) {
            gstatApi = new GstatApi();
        }
        return gstatApi;
    }

    public static GenericApi getGenericApi() {
        if(genericApi == null) {
            genericApi = new GenericApi();
        }
        return genericApi;
    }

    public static RemoteconfigApi getRemoteConfig() {
        if(remoteConfig == null) {
            remoteConfig = new RemoteconfigApi();
        }
        return remoteConfig;
    }

    public static PurchaseApi getPurchaseApi() {
        if (purchaseApi == null) {
            purchaseApi = new PurchaseApi();
        }
        return purchaseApi;
    }

    public static GdataApi getGdataApi() {
        if (gdataApi == null) {
            gdataApi = new GdataApi();
        }
        return gdataApi;
    }

    /**
     * Shared status check: an OK status forwards the response with its HTTP code and headers to
     * the caller, while any other status is turned into a GHelpyException carrying the server's
     * message.
     */
    private static <T> void onResult(Status status, T serverResponse, GHelpyApiCallback<T> callback, int statusCode, Map<String, List<String>> responseHeaders) {
        if (status.getValue() == Status.ValueEnum.OK) {
            callback.onSuccess(serverResponse, statusCode, responseHeaders);
        } else {
            // On a non-OK status the caller's callback gets neither onSuccess nor onFailure; the
            // error only reaches GHelpyUser.onException.
            GHelpyException exception = new GHelpyException(status.getMessage());
            GHelpyUser.getInstance().onException(exception);
        }
    }


    public static void logBatchEvent(LogBatchEventsRequest payload, final GHelpyApiCallback<LogBatchEventsResponse> callback) {

        ApiWrapper.getApi().gstatLogEventsBatchPostAsync(payload, new GHelpyApiCallback<LogBatchEventsResponse>() {
            @Override
            public void onSuccess(LogBatchEventsResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                // The base callback's onSuccess runs first, then the body status decides whether
                // the caller is told.
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // Transport failures go straight to the caller without the base failure handling.
                callback.onFailure(e, statusCode, responseHeaders);
            }
        });
    }

    public static void logEvent(LogEventRequest payload, final GHelpyApiCallback<StatusOnlyResponse> callback) {

        // Only onSuccess is overridden here, so a transport failure is handled by the base
        // GHelpyApiCallback alone and the caller's callback hears nothing.
        ApiWrapper.getApi().gstatLogEventPostAsync(payload, new GHelpyApiCallback<StatusOnlyResponse>() {
            @Override
            public void onSuccess(StatusOnlyResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }

        });
    }

    public static void setToken(TokenRequest payload, final GHelpyApiCallback<TokenResponse> callback) {
        ApiWrapper.getGenericApi().tokenPostAsync(payload, new GHelpyApiCallback<TokenResponse>() {

            @Override
            public void onSuccess(TokenResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // Unlike logBatchEvent, the base failure handling runs and then the caller's
                // onFailure is called.
                super.onFailure(e, statusCode, responseHeaders);
                callback.onFailure(e, statusCode, responseHeaders);
            }
        });
    }


    public static void fetchRemoteConfig(final GHelpyApiCallback<RemoteConfigResponse> callback) {
        ApiWrapper.getRemoteConfig().remoteConfigGetAsync(new GHelpyApiCallback<RemoteConfigResponse>() {
            @Override
            public void onSuccess(RemoteConfigResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // Failures are forwarded to the caller without the base handling, as in
                // logBatchEvent.
                callback.onFailure(e, statusCode, responseHeaders);
            }
        });
    }

    public static void validatePurchase(PurchaseValidateRequest payload, final GHelpyApiCallback<PurchaseValidateResponse> callback) {
        // Only onSuccess is overridden, so a failure reaches the base callback and not the caller.
        ApiWrapper.getPurchaseApi().purchaseValidatePostAsync(payload, new GHelpyApiCallback<PurchaseValidateResponse>() {

            @Override
            public void onSuccess(PurchaseValidateResponse result, int statusCode, Map responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }
        });
    }

    public static void validatePurchaseAndLog(PurchaseValidateAndLogRequest payload, final GHelpyApiCallback<ValidateAndLogResponse> callback) {
        ApiWrapper.getPurchaseApi().purchaseValidateAndLogPostAsync(payload, new GHelpyApiCallback<ValidateAndLogResponse>() {

            @Override
            public void onSuccess(ValidateAndLogResponse result, int statusCode, Map responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                // The status check is skipped here: the caller gets onSuccess for any response
                // body, whatever status it holds.
                callback.onSuccess(result, statusCode, responseHeaders);
            }
        });
    }

    public static void updateAttributionData(String source, String campaign, String medium, final GHelpyApiCallback<StatusOnlyResponse> callback) {
        AttributionDataUpdateRequest attributionDataUpdateRequest = new AttributionDataUpdateRequest();
        // The user id always comes from the GHelpyUser singleton; callers supply only source,
        // campaign and medium.
        attributionDataUpdateRequest.setUserId(GHelpyUser.getInstance().getUserId());
        attributionDataUpdateRequest.source(source).campaign(campaign).medium(medium);

        ApiWrapper.getApi().gstatUpdateAttributionDataPostAsync(attributionDataUpdateRequest, new GHelpyApiCallback<StatusOnlyResponse>() {

            @Override
            public void onSuccess(StatusOnlyResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }
        });
    }

    public static void getSubscriptionInfo(String applicationId, String subscriptionId, String packageName, GHelpyApiCallback<SubscriptionGetResponse> callback) {
        // Only success is routed through the status check; a failure stays with the base callback.
        ApiWrapper.getPurchaseApi().purchaseSubscriptionSubscriptionIdGetAsync(applicationId, subscriptionId, packageName,
        		new GHelpyApiCallback<SubscriptionGetResponse>() {
            @Override
            public void onSuccess(SubscriptionGetResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }
        });
    }

    public static void saveData(String payload, String clientVersion, boolean isReset, String updateId, GHelpyApiCallback<UpdateDataResponse> callback) {
        DataSaveRequest dataRequest = new DataSaveRequest();
        // The payload is sent as the compressed data field, and isReset is sent as the request's
        // corrupted flag.
        dataRequest.compressedData(payload).clientVersion(clientVersion).corrupted(isReset).updateId(updateId);
        ApiWrapper.getGdataApi().gdataSavePostAsync(dataRequest, new GHelpyApiCallback<UpdateDataResponse>() {
            @Override
            public void onSuccess(UpdateDataResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // Only the base handling runs here, so the caller's callback is not told of a
                // transport failure.
                super.onFailure(e, statusCode, responseHeaders);
            }
        });
    }

    public static void updateChanges(String updateId, GHelpyApiCallback<UpdateDataResponse> callback) {
        ApiWrapper.getGdataApi().gdataChangesGetAsync(updateId, new GHelpyApiCallback<UpdateDataResponse>() {
            @Override
            public void onSuccess(UpdateDataResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // As in saveData, a transport failure stops at the base callback and the caller
                // hears nothing.
                super.onFailure(e, statusCode, responseHeaders);
            }
        });
    }

    public static void getCurrencyRate(String from, String to, GHelpyApiCallback<CurrencyRateResponse> callback) {
        ApiWrapper.getPurchaseApi().purchaseCurrencyRateGetAsync(from, to, new GHelpyApiCallback<CurrencyRateResponse>() {
            @Override
            public void onSuccess(CurrencyRateResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                onResult(result.getStatus(), result, callback, statusCode, responseHeaders);
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // A failed rate lookup reaches only the base callback; the caller gets no
                // onFailure.
                super.onFailure(e, statusCode, responseHeaders);
            }
        });
    }
}
