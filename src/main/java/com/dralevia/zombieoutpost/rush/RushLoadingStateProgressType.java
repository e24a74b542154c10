/*
 * Lists the stages a rush's loading progress can report, including failure.
 */
package com.dralevia.zombieoutpost.rush;

public enum RushLoadingStateProgressType {
	NOT_STARTED,
	DOWNLOADING,
	DOWNLOADED,
	INJECTED,
	FAILED,
}
