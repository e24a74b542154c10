package com.dralevia.engine.platform.firebase;

/**
 * A single-method callback, so a lambda can implement it.
 */
public interface InstallationTokenRunnable {
	/**
	 * Receives the installation token.
	 */
	void onTokenGet (String installationToken);
}
