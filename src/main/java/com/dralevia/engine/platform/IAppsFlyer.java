/*
 * Declares the engine's AppsFlyer attribution service: customer ID and event reporting,
 * attribution and deep-link data, install-referrer source, campaign and medium, the AppsFlyer ID,
 * and an initialization flag.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.logic.data.AttributionData;
import com.dralevia.engine.logic.data.DeepLinkData;

public interface IAppsFlyer<T> extends LauncherInjectable<T> {
    void updateCustomerId();
    void sendEvent(String eventName, ObjectMap<String, Object> params);
    void updateAttributionData();
    AttributionData getAttributionData();
    boolean isFirstLaunch();
    void saveDeepLinkData();
    DeepLinkData getDeepLinkData();

    String getInstallReferrerSource();

    String getInstallReferrerCampaign();

    String getInstallReferrerMedium();

    String getAppsFlyerID();
    boolean isInitialized();

    @Override
    void inject(T injectable);

    void prepareCachedEventParams(String eventName);
}
