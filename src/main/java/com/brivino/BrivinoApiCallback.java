package com.brivino;

import com.brivino.model.Status;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * This callback is called after any api call completed by a background thread
 * <T> is the response type
 */
public class BrivinoApiCallback<T> implements ApiCallback<T> {
    /**
     * Only critical callbacks check the response status on success.
     */
    private final boolean isCritical;

    public BrivinoApiCallback(boolean isCritical) {
        this.isCritical = isCritical;
    }

    public BrivinoApiCallback() {
        isCritical = false; // not critical
    }


    @Override
    public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) throws BrivinoException {
        // Every failure is reported, carrying this callback's critical flag.
        Brivino.getInstance().throwException(
                new BrivinoException(e, isCritical)
        );
    }

    @Override
    public void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders) throws BrivinoException {
        if (isCritical) {
            // if this is a critical call then check the status code .<br/>
            // if the status is in a critical call then throw the api callback exception
            try {
                // getDeclaredField sees only fields of the concrete result class; types without a
                // "status" field land in the catch and count as success.
                Field field = result.getClass().getDeclaredField("status");
                field.setAccessible(true);
                // The field's type is checked before its value is read.
                if (field.getType() == Status.class) {
                    if (field.get(result) != null && ((Status) field.get(result)).getValue() == Status.ValueEnum.NOK)
                        // nok
                        Brivino.getInstance().throwException(
                                new BrivinoException("nok status received", true)
                        );
                }

            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

    }

    @Override

    public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {

    }
}
