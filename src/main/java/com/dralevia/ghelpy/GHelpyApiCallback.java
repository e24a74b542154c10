/*
 * Routes every failed call to the GHelpyUser singleton, treating a 401 apart from other failures,
 * and leaves success and progress events empty for subclasses to override.
 */
package com.dralevia.ghelpy;

import java.util.List;
import java.util.Map;

/**
 * Base of the backend callbacks. A call refused with 401 tells GHelpyUser that its token failed;
 * any other failure goes to GHelpyUser as a GHelpyException. Subclasses take the result in
 * onSuccess.
 */
public abstract class GHelpyApiCallback<T> implements ApiCallback<T> {

    @Override
    public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
        // A 401 clears the stored access token through onAuthFail before the app's callback hears
        // authFailed. Every other status is wrapped in a GHelpyException, with the ApiException as
        // its cause.
        if (statusCode == 401) {
            GHelpyUser.getInstance().onAuthFail();
        } else {
            GHelpyUser.getInstance().onException(new GHelpyException(e));
        }
    }

    @Override
    public void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders) {
        // nothing to do for every result; subclasses read it
    }

    @Override
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
        // progress is not followed by default
    }

    @Override
    public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
        // progress is not followed by default
    }
}
