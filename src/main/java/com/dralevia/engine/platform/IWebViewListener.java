package com.dralevia.engine.platform;

/**
 * Receives page events from the web view.
 */
public interface IWebViewListener {

    /**
     * Called on start of url change
     * @param url The url String
     */
    void onPageStarted(String url);
}
