/*
 * Built either from a message or around a cause, such as the ApiException that GHelpyApiCallback
 * wraps for failures other than 401.
 */
package com.dralevia.ghelpy;

/**
 * A failure of the backend that reaches the GHelpyUser's callback: a call answered with a status
 * other than OK, or a call that failed.
 */
public class GHelpyException extends Exception {

    public GHelpyException(String message) {
        super(message);
    }

    public GHelpyException(Throwable cause) {
        super(cause);
    }
}
