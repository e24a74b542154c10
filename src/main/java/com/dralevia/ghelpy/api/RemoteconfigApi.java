package com.dralevia.ghelpy.api;

import com.google.gson.reflect.TypeToken;
import com.dralevia.ghelpy.ApiCallback;
import com.dralevia.ghelpy.ApiClient;
import com.dralevia.ghelpy.ApiException;
import com.dralevia.ghelpy.ApiResponse;
import com.dralevia.ghelpy.Configuration;
import com.dralevia.ghelpy.Pair;
import com.dralevia.ghelpy.ProgressRequestBody;
import com.dralevia.ghelpy.ProgressResponseBody;
import com.dralevia.ghelpy.model.RemoteConfigResponse;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the /remoteConfig endpoint. Every request goes through the held ApiClient, so a
 * client set with setApiClient applies to all later calls.
 */
public class RemoteconfigApi {
  private ApiClient apiClient;

  public RemoteconfigApi() {
    this(Configuration.getDefaultApiClient());
  }

  public RemoteconfigApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  public void setApiClient(ApiClient apiClient) {
    this.apiClient = apiClient;
  }
  

  /**
   * Build call for remoteConfigGet
   * @param progressListener Progress listener
   * @param progressRequestListener Progress request listener
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call remoteConfigGetCall(final ProgressResponseBody.ProgressListener progressListener, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    // A GET sends no body, so the post body stays null.
    Object localVarPostBody = null;
    
    // create path and map variables
    String localVarPath = "/remoteConfig";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();

    Map<String, Object> localVarFormParams = new HashMap<String, Object>();


    final String[] localVarAccepts = {
      "application/json"    };
    final String localVarAccept = apiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    // No content types are listed, but the result of selecting from the empty list is still put
    // into the headers. Accept, by contrast, is only added when non-null.
    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = apiClient.selectHeaderContentType(localVarContentTypes);
    localVarHeaderParams.put("Content-Type", localVarContentType);

    if(progressListener != null) {
      // The interceptor is added to the shared HTTP client's list. It therefore stays attached for
      // later calls made through the same client, not just this one.
      apiClient.getHttpClient().networkInterceptors().add(new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
          // Wraps the body so the listener sees download progress as the body is read.
          Response originalResponse = chain.proceed(chain.request());
          return originalResponse.newBuilder()
          .body(new ProgressResponseBody(originalResponse.body(), progressListener))
          .build();
        }
      });
    }

    // The call is built with both the appToken and application auth scheme names.
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }
  
  @SuppressWarnings("rawtypes")
  private Call remoteConfigGetValidateBeforeCall(final ProgressResponseBody.ProgressListener progressListener, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    
    
    // There are no parameters to check, so the call is built directly.
    Call call = remoteConfigGetCall(progressListener, progressRequestListener);
    return call;

    
  }

  /**
   * Complete the call to get all remote configs
   * @return RemoteConfigResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public RemoteConfigResponse remoteConfigGet() throws ApiException {
    ApiResponse<RemoteConfigResponse> resp = remoteConfigGetWithHttpInfo();
    return resp.getData();
  }

  /**
   * Complete the call to get all remote configs
   * @return ApiResponse&lt;RemoteConfigResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<RemoteConfigResponse> remoteConfigGetWithHttpInfo() throws ApiException {
    // The synchronous path never reports progress, so both listeners are null.
    Call call = remoteConfigGetValidateBeforeCall(null, null);
    // The anonymous TypeToken subclass captures the full type that the response is deserialized
    // into.
    Type localVarReturnType = new TypeToken<RemoteConfigResponse>(){}.getType();
    return apiClient.execute(call, localVarReturnType);
  }

  /**
   * Complete the call to get all remote configs (asynchronously)
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call remoteConfigGetAsync(final ApiCallback<RemoteConfigResponse> callback) throws ApiException {

    Call call = remoteConfigGetValidateBeforeCall(null, null);
    Type localVarReturnType = new TypeToken<RemoteConfigResponse>(){}.getType();
    // Returns right after queuing. The result arrives only through the callback, and the returned
    // Call can be cancelled.
    apiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
}
