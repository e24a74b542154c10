/*
 * Implements IFileTracker so that any call to watch throws a RuntimeException, while dispose does
 * nothing.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.files.FileHandle;

public class FileTrackerImpl implements IFileTracker {
	@Override
	public void watch (FileHandle file, Runnable action) {
		throw new RuntimeException("Debug File Tracker should not be used in production code.");
	}

	@Override
	public void dispose () {

	}
}
