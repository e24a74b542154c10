/*
 * Declares navigation out to a URL, the store, a subscription page or the review page.
 */
package com.dralevia.engine.platform;

public interface IUrlNavigator<T> extends LauncherInjectable<T> {
    void navigateToUrl(String url);
    void navigateToStore();

    void navigateToSubscriptionsPage(String sku);

    void navigateToStoreReview();
}
