/*
 * Declares an in-app update check, with a callback for when no update is available.
 */
package com.dralevia.engine.platform;

public interface IInAppUpdateManager<T> extends LauncherInjectable<T> {
    void checkForUpdate(Runnable onNoUpdateAvailable);
    boolean started();
}
