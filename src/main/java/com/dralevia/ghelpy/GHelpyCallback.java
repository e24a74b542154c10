/*
 * Implemented by the app and passed to GHelpyUser.init, which calls these methods from its token
 * request and from GHelpyApiCallback's failure handling.
 */
package com.dralevia.ghelpy;

/**
 * Told by GHelpyUser when the user holds an access token, when a call is refused for its token,
 * and of the backend's other failures.
 */
public interface GHelpyCallback {
    void onInitialized();

    void onException(GHelpyException e);

    void authFailed();
}
