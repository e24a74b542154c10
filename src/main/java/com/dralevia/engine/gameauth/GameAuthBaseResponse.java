/*
 * Shared fields for server replies: a success flag, optional error details and an error code that
 * stays -1 until setErrorCode runs; getMessage and getTitle return an empty string when details is
 * absent.
 */
package com.dralevia.engine.gameauth;

public class GameAuthBaseResponse {

    boolean success;

    ErrorDetailsData details;

    /**
     * -1 matches no GameAuthErrorCodes constant, so fromCode(-1) throws.
     */
    int errorCode = -1;

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public ErrorDetailsData getDetails() {
        return details;
    }

    public String getMessage() {
        return details != null ? details.message : "";
    }

    public String getTitle() {
        return details != null ? details.title : "";
    }

    public static class ErrorDetailsData {
        String message;
        String title;

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }
    }
}
