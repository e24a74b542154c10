/*
 * Builds and runs the POST /token call on one ApiClient, taken from Configuration unless one is
 * given. The async variant rejects a null request body and builds the Call without a progress
 * listener. It then lets executeAsync deserialise the answer to TokenResponse for the callback.
 */
package com.dralevia.ghelpy.api;

import com.dralevia.ghelpy.ApiCallback;
import com.dralevia.ghelpy.ApiClient;
import com.dralevia.ghelpy.ApiException;
import com.dralevia.ghelpy.Configuration;
import com.dralevia.ghelpy.Pair;
import com.dralevia.ghelpy.ProgressRequestBody;
import com.dralevia.ghelpy.model.TokenRequest;
import com.dralevia.ghelpy.model.TokenResponse;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the /token endpoint, which hands out the users' access tokens.
 */
public class GenericApi {
  private ApiClient apiClient;

  public GenericApi() {
    this(Configuration.getDefaultApiClient());
  }

  public GenericApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /**
   * Build call for tokenPost: POST /token
   */
  public Call tokenPostCall(TokenRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    Object localVarPostBody = body;
    String localVarPath = "/token";
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    // Accept is added only when selectHeaderAccept returns a value. Content-Type is always set, to
    // whatever selectHeaderContentType picks from the one type offered.
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    // Only the appToken scheme is named here, whereas every /gdata and /gstat call also names
    // application.
    String[] localVarAuthNames = new String[] { "appToken" };
    return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * POST /token, asynchronously: the result goes to the callback.
   */
  public Call tokenPostAsync(TokenRequest body, final ApiCallback<TokenResponse> callback) throws ApiException {
    // A null request fails with ApiException before any Call is built, so nothing is sent.
    if (body == null) throw new ApiException("Missing the required parameter 'body' when calling tokenPost(Async)");
    Call call = tokenPostCall(body, null);
    apiClient.executeAsync(call, new TypeToken<TokenResponse>(){}.getType(), callback);
    // The Call returned is the one handed to executeAsync, which gives the caller a handle on the
    // running request.
    return call;
  }
}
