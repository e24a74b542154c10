/*
 * Turns the two /gdata operations into OkHttp calls on one ApiClient, taken from Configuration
 * unless one is passed in. Each ...Call method assembles the path, query parameters, headers and
 * auth scheme names, and lets buildCall make the Call. Each ...Async method checks its arguments
 * and builds the Call without a progress listener. It then hands the Call to executeAsync, which
 * gives the callback the body as an UpdateDataResponse. The Call returned is the same one
 * executeAsync was given.
 */
package com.dralevia.ghelpy.api;

import com.dralevia.ghelpy.ApiCallback;
import com.dralevia.ghelpy.ApiClient;
import com.dralevia.ghelpy.ApiException;
import com.dralevia.ghelpy.Configuration;
import com.dralevia.ghelpy.Pair;
import com.dralevia.ghelpy.ProgressRequestBody;
import com.dralevia.ghelpy.model.DataSaveRequest;
import com.dralevia.ghelpy.model.UpdateDataResponse;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the /gdata endpoints: the player's data saved on the server and its changes.
 */
public class GdataApi {
  /**
   * Fixed at construction, so a later change to Configuration's default does not reach this
   * instance.
   */
  private ApiClient apiClient;

  public GdataApi() {
    this(Configuration.getDefaultApiClient());
  }

  public GdataApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /**
   * Build call for gdataSavePost: POST /gdata/save
   */
  public Call gdataSavePostCall(DataSaveRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    Object localVarPostBody = body;
    String localVarPath = "/gdata/save";
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    // Accept is added only when selectHeaderAccept picks a value from the offered types;
    // Content-Type is always set.
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    // These are the names of the auth schemes buildCall is asked to apply; every /gdata and /gstat
    // call uses the same pair.
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * POST /gdata/save, asynchronously: the result goes to the callback.
   */
  public Call gdataSavePostAsync(DataSaveRequest body, final ApiCallback<UpdateDataResponse> callback) throws ApiException {
    // The check lives here rather than in gdataSavePostCall, which passes a null body on
    // unchecked.
    if (body == null) throw new ApiException("Missing the required parameter 'body' when calling gdataSavePost(Async)");
    Call call = gdataSavePostCall(body, null);
    // The anonymous TypeToken subclass keeps the full generic type, telling executeAsync what to
    // deserialise the body into.
    apiClient.executeAsync(call, new TypeToken<UpdateDataResponse>(){}.getType(), callback);
    return call;
  }

  /**
   * Build call for gdataChangesGet: GET /gdata/changes
   */
  public Call gdataChangesGetCall(String updateId, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    Object localVarPostBody = null;
    String localVarPath = "/gdata/changes";
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    // updateId is optional: null adds no query parameter, while "42" adds the pair updateId =
    // "42".
    if (updateId != null) localVarQueryParams.add(new Pair("updateId", String.valueOf(updateId)));
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    // Content-Type is set even though this GET sends no body.
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * GET /gdata/changes, asynchronously: the result goes to the callback.
   */
  public Call gdataChangesGetAsync(String updateId, final ApiCallback<UpdateDataResponse> callback) throws ApiException {
    // There is no null check here, because updateId may be left out.
    Call call = gdataChangesGetCall(updateId, null);
    apiClient.executeAsync(call, new TypeToken<UpdateDataResponse>(){}.getType(), callback);
    return call;
  }
}
