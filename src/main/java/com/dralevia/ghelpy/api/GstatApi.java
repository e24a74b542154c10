/*
 * Turns the three /gstat POST operations into OkHttp calls on a single ApiClient: logging one
 * event, logging a batch, and updating attribution data. Each ...Call method only assembles the
 * path, JSON headers and the auth scheme names appToken and application, and leaves building the
 * request to buildCall. Each ...Async method rejects a null body and builds its Call without a
 * progress listener. It then has executeAsync deserialise the answer for the callback. The
 * single-event and attribution calls answer with StatusOnlyResponse, and the batch call with
 * LogBatchEventsResponse.
 */
package com.dralevia.ghelpy.api;

import com.dralevia.ghelpy.ApiCallback;
import com.dralevia.ghelpy.ApiClient;
import com.dralevia.ghelpy.ApiException;
import com.dralevia.ghelpy.Configuration;
import com.dralevia.ghelpy.Pair;
import com.dralevia.ghelpy.ProgressRequestBody;
import com.dralevia.ghelpy.model.AttributionDataUpdateRequest;
import com.dralevia.ghelpy.model.LogBatchEventsRequest;
import com.dralevia.ghelpy.model.LogBatchEventsResponse;
import com.dralevia.ghelpy.model.LogEventRequest;
import com.dralevia.ghelpy.model.StatusOnlyResponse;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the /gstat endpoints: events and attribution.
 */
public class GstatApi {
  /**
   * Set once in the constructor. The no-argument constructor copies Configuration's default at
   * that moment, so a default replaced later does not reach this instance.
   */
  private ApiClient apiClient;

  public GstatApi() {
    this(Configuration.getDefaultApiClient());
  }

  public GstatApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /**
   * Build call for gstatLogEventPost: POST /gstat/logEvent
   */
  public Call gstatLogEventPostCall(LogEventRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    // The request model itself is passed to buildCall as the body object, together with the JSON
    // Content-Type header.
    Object localVarPostBody = body;
    String localVarPath = "/gstat/logEvent";
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    // Accept goes in only when selectHeaderAccept returns a value.
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    // progressRequestListener is passed through to buildCall; the Async methods always pass null.
    return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * POST /gstat/logEvent, asynchronously: the result goes to the callback.
   */
  public Call gstatLogEventPostAsync(LogEventRequest body, final ApiCallback<StatusOnlyResponse> callback) throws ApiException {
    // The null check lives only in the Async method; calling gstatLogEventPostCall directly with
    // null passes a null body on.
    if (body == null) throw new ApiException("Missing the required parameter 'body' when calling gstatLogEventPost(Async)");
    Call call = gstatLogEventPostCall(body, null);
    // The anonymous TypeToken subclass carries the response type StatusOnlyResponse to
    // executeAsync.
    apiClient.executeAsync(call, new TypeToken<StatusOnlyResponse>(){}.getType(), callback);
    return call;
  }

  /**
   * Build call for gstatLogEventsBatchPost: POST /gstat/logEventsBatch
   */
  public Call gstatLogEventsBatchPostCall(LogBatchEventsRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    // Assembled the same way as the single-event call; only the path and the request model differ.
    Object localVarPostBody = body;
    String localVarPath = "/gstat/logEventsBatch";
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * POST /gstat/logEventsBatch, asynchronously: the result goes to the callback.
   */
  public Call gstatLogEventsBatchPostAsync(LogBatchEventsRequest body, final ApiCallback<LogBatchEventsResponse> callback) throws ApiException {
    // Rejects a null batch before any Call exists, throwing ApiException with the operation's name
    // in the message.
    if (body == null) throw new ApiException("Missing the required parameter 'body' when calling gstatLogEventsBatchPost(Async)");
    Call call = gstatLogEventsBatchPostCall(body, null);
    // Deserialised to LogBatchEventsResponse, unlike the other two gstat calls, which use
    // StatusOnlyResponse.
    apiClient.executeAsync(call, new TypeToken<LogBatchEventsResponse>(){}.getType(), callback);
    return call;
  }

  /**
   * Build call for gstatUpdateAttributionDataPost: POST /gstat/updateAttributionData
   */
  public Call gstatUpdateAttributionDataPostCall(AttributionDataUpdateRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    // Attribution data goes to its own path, with the same headers and auth scheme names as the
    // event calls.
    Object localVarPostBody = body;
    String localVarPath = "/gstat/updateAttributionData";
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * POST /gstat/updateAttributionData, asynchronously: the result goes to the callback.
   */
  public Call gstatUpdateAttributionDataPostAsync(AttributionDataUpdateRequest body, final ApiCallback<StatusOnlyResponse> callback) throws ApiException {
    // A null request is refused here, before the Call is built.
    if (body == null) throw new ApiException("Missing the required parameter 'body' when calling gstatUpdateAttributionDataPost(Async)");
    Call call = gstatUpdateAttributionDataPostCall(body, null);
    apiClient.executeAsync(call, new TypeToken<StatusOnlyResponse>(){}.getType(), callback);
    // Returning the Call gives the caller a handle on the request that executeAsync was given.
    return call;
  }
}
