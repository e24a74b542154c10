/*
 * Declares a service that runs a callback when a watched file changes.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.files.FileHandle;

public interface IFileTracker {
    void watch(FileHandle file, Runnable onChange);
    void dispose();
}
