/*
 * Lists the three states of a blocked roadmap run.
 */
package com.dralevia.zombieoutpost.data;

public enum RoadmapBlockedRunState {
	READY_TO_START,
	IN_PROGRESS,
	READY_TO_COLLECT
}
