/*
 * Declares a launcher-injected service whose only method clears runnables.
 */
package com.dralevia.engine.platform;

public interface  IRunnableController<T> extends LauncherInjectable<T>{
    void clearRunnables();
}
