/*
 * Carries an API failure as an unchecked exception with the HTTP status code, the response headers
 * and the response body. Every constructor that takes a code, headers or body ends up storing them
 * in these fields, mostly by chaining to the five-argument constructor. The getters hand back
 * exactly what a constructor stored.
 */
package com.brivino;

import java.util.List;
import java.util.Map;

public class ApiException extends RuntimeException {
  
    /**
     * Stays 0 when a constructor without a code argument is used.
     */
    private int code = 0;
    
    /**
     * Stays null unless a constructor that takes headers is used.
     */
    private Map<String, List<String>> responseHeaders = null;
    /**
     * Stays null unless a constructor that takes a body is used; the four-argument constructor
     * with a Throwable passes null explicitly.
     */
    private String responseBody = null;

    public ApiException() {}

    public ApiException(String message) {
        super(message);
    }
    
    public ApiException(Throwable throwable) {
        super(throwable);
    }
    
    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message, throwable);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }
    
    public ApiException(String message, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        this(message, null, code, responseHeaders, responseBody);
    }

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders) {
        this(message, throwable, code, responseHeaders, null);
    }

    public ApiException(int code, Map<String, List<String>> responseHeaders, String responseBody) {
        // The casts pick the five-argument constructor among the overloads; the result has no
        // message and no cause.
        this((String) null, (Throwable) null, code, responseHeaders, responseBody);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
        // Sets the message and code through the two-argument constructor, then adds headers and
        // body directly instead of chaining to the full constructor.
        this(code, message);
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }    

    /**
     * Get the status code.
     *
     * @return status code
     */
    public int getCode() {
        return code;
    }

     /**
     * Get the response headers.
     *
     * @return A map of list of string
     */
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Get the response body.
     *
     * @return Response body in the form of string
     */
    public String getResponseBody() {
        return responseBody;
    }
}
