/*
 * Declares a launcher-injected web view that opens URLs, hides, and notifies a listener.
 */
package com.dralevia.engine.platform;

public interface IWebViewManager<T> extends LauncherInjectable<T> {

    void openWebView(String url);

    void setListener(IWebViewListener listener);

    void hideWebView();

}
