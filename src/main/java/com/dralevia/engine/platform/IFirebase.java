/*
 * Declares the engine's Firebase service: user ID, analytics events, non-fatal reports, and Remote
 * Config loading, defaults and typed reads.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.platform.firebase.InstallationTokenRunnable;

import java.util.Map;

public interface IFirebase <T> extends LauncherInjectable<T> {
    void setUserID(String ID);
    void sendEvent(String eventName, ObjectMap<String, Object> params);
    void recordNonFatal(Throwable err, boolean fireNonFatalEvent);
    void loadRemoteConfig();
    void setRemoteConfigDefaults(Map<String, Object> map);
    boolean getRCBoolean(String key);
    double getRCDouble(String key);
    int getRCInt(String key);
    long getRCLong(String key);
    String getRCString(String key);
    /**
     * The installation token arrives asynchronously through the runnable, not as a return value.
     */
    void getInstallationToken(InstallationTokenRunnable runnable);
}
