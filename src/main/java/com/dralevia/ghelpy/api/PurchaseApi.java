/*
 * Builds and sends the four purchase requests: validate, validate-and-log, subscription lookup and
 * currency rate. Each endpoint has a pair of methods. The ...Call method gathers the path, query
 * pairs, JSON Accept and Content-Type headers and two auth names, then hands them to apiClient's
 * buildCall. The ...Async method checks required arguments, builds the Call with no progress
 * listener, and passes it to executeAsync with a Gson TypeToken naming the reply model. The Call
 * is returned so the caller can keep it or cancel the request in flight.
 */
package com.dralevia.ghelpy.api;

import com.dralevia.ghelpy.ApiCallback;
import com.dralevia.ghelpy.ApiClient;
import com.dralevia.ghelpy.ApiException;
import com.dralevia.ghelpy.Configuration;
import com.dralevia.ghelpy.Pair;
import com.dralevia.ghelpy.ProgressRequestBody;
import com.dralevia.ghelpy.model.CurrencyRateResponse;
import com.dralevia.ghelpy.model.PurchaseValidateAndLogRequest;
import com.dralevia.ghelpy.model.PurchaseValidateRequest;
import com.dralevia.ghelpy.model.PurchaseValidateResponse;
import com.dralevia.ghelpy.model.SubscriptionGetResponse;
import com.dralevia.ghelpy.model.ValidateAndLogResponse;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the /purchase endpoints: validation, subscriptions and currency rates.
 */
public class PurchaseApi {
  /**
   * Client that every method uses to select headers, escape the path, build calls and run them.
   * Only a constructor sets it, since this class has no setter.
   */
  private ApiClient apiClient;

  public PurchaseApi() {
    // Delegates to the other constructor with the client that Configuration.getDefaultApiClient()
    // returns, so requests go through that client's settings.
    this(Configuration.getDefaultApiClient());
  }

  public PurchaseApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return apiClient;
  }

  /**
   * Build call for purchaseValidatePost: POST /purchase/validate
   */
  public Call purchaseValidatePostCall(PurchaseValidateRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    // The request model goes to buildCall unchanged as the body; nothing in this method serializes
    // it.
    Object localVarPostBody = body;
    String localVarPath = "/purchase/validate";
    // These collections stay empty for this endpoint, which has no query, collection-query or form
    // parameters; buildCall still takes all of them.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    // selectHeaderAccept may return null, so Accept is added only when it yields a value, while
    // Content-Type below is always put.
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    // Names the auth settings that buildCall is asked to apply to this request; every endpoint in
    // this class lists the same two.
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * POST /purchase/validate, asynchronously: the result goes to the callback.
   */
  public Call purchaseValidatePostAsync(PurchaseValidateRequest body, final ApiCallback<PurchaseValidateResponse> callback) throws ApiException {
    // The check runs before building, because purchaseValidatePostCall itself accepts a null body;
    // the ApiException is thrown at once and no request is started.
    if (body == null) throw new ApiException("Missing the required parameter 'body' when calling purchaseValidatePost(Async)");
    Call call = purchaseValidatePostCall(body, null);
    // The anonymous TypeToken subclass captures PurchaseValidateResponse as a runtime Type, which
    // executeAsync is given so the reply reaches the callback as that model.
    apiClient.executeAsync(call, new TypeToken<PurchaseValidateResponse>(){}.getType(), callback);
    return call;
  }

  /**
   * Build call for purchaseValidateAndLogPost: POST /purchase/validateAndLog
   */
  public Call purchaseValidateAndLogPostCall(PurchaseValidateAndLogRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    Object localVarPostBody = body;
    // Built the same way as purchaseValidatePostCall; only the path and the body type differ.
    String localVarPath = "/purchase/validateAndLog";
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
   * POST /purchase/validateAndLog, asynchronously: the result goes to the callback.
   */
  public Call purchaseValidateAndLogPostAsync(PurchaseValidateAndLogRequest body, final ApiCallback<ValidateAndLogResponse> callback) throws ApiException {
    // A null body fails here with ApiException before any Call exists.
    if (body == null) throw new ApiException("Missing the required parameter 'body' when calling purchaseValidateAndLogPost(Async)");
    Call call = purchaseValidateAndLogPostCall(body, null);
    // This reply is read as ValidateAndLogResponse, not PurchaseValidateResponse.
    apiClient.executeAsync(call, new TypeToken<ValidateAndLogResponse>(){}.getType(), callback);
    return call;
  }

  /**
   * Build call for purchaseSubscriptionSubscriptionIdGet: GET /purchase/subscription/{subscriptionId}
   */
  public Call purchaseSubscriptionSubscriptionIdGetCall(String applicationId, String subscriptionId, String packageName, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    // A GET sends no body, so null goes to buildCall as the body object.
    Object localVarPostBody = null;
    // The id becomes a path segment after escapeString, so subscriptionId "abc" gives the path
    // /purchase/subscription/abc. String.valueOf would turn a null id into the text "null", which
    // is why the Async method rejects null first.
    String localVarPath = "/purchase/subscription/" + apiClient.escapeString(String.valueOf(subscriptionId));
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    // applicationId and packageName are optional: each becomes a query pair only when non-null, so
    // with both null no query pairs are added.
    if (applicationId != null) localVarQueryParams.add(new Pair("applicationId", String.valueOf(applicationId)));
    if (packageName != null) localVarQueryParams.add(new Pair("packageName", String.valueOf(packageName)));
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    // The JSON Content-Type header is set on this GET too, the same as on the POST endpoints.
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * GET /purchase/subscription/{subscriptionId}, asynchronously: the result goes to the callback.
   */
  public Call purchaseSubscriptionSubscriptionIdGetAsync(String applicationId, String subscriptionId, String packageName, final ApiCallback<SubscriptionGetResponse> callback) throws ApiException {
    // Only subscriptionId is required; applicationId and packageName may be null and are then left
    // out of the query.
    if (subscriptionId == null) throw new ApiException("Missing the required parameter 'subscriptionId' when calling purchaseSubscriptionSubscriptionIdGet(Async)");
    Call call = purchaseSubscriptionSubscriptionIdGetCall(applicationId, subscriptionId, packageName, null);
    apiClient.executeAsync(call, new TypeToken<SubscriptionGetResponse>(){}.getType(), callback);
    return call;
  }

  /**
   * Build call for purchaseCurrencyRateGet: GET /purchase/currencyRate
   */
  public Call purchaseCurrencyRateGetCall(String from, String to, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
    // This GET has no body and no required parameter.
    Object localVarPostBody = null;
    String localVarPath = "/purchase/currencyRate";
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    // from and to each become a query pair only when non-null, in that order; from "USD" and to
    // "EUR" give the pairs from=USD then to=EUR.
    if (from != null) localVarQueryParams.add(new Pair("from", String.valueOf(from)));
    if (to != null) localVarQueryParams.add(new Pair("to", String.valueOf(to)));
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
    localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
    String[] localVarAuthNames = new String[] { "appToken", "application" };
    return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
  }

  /**
   * GET /purchase/currencyRate, asynchronously: the result goes to the callback.
   */
  public Call purchaseCurrencyRateGetAsync(String from, String to, final ApiCallback<CurrencyRateResponse> callback) throws ApiException {
    // No argument check here: both from and to are optional, and a missing one is simply left out
    // of the query.
    Call call = purchaseCurrencyRateGetCall(from, to, null);
    apiClient.executeAsync(call, new TypeToken<CurrencyRateResponse>(){}.getType(), callback);
    return call;
  }
}
