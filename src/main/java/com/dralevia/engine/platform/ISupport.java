/*
 * Launcher-injected contract that sets up the support user and opens the support screen.
 */
package com.dralevia.engine.platform;

public interface ISupport<T> extends LauncherInjectable<T> {
    void startSupport();

    void initUser();

    @Override
    void inject(T injectable);
}
