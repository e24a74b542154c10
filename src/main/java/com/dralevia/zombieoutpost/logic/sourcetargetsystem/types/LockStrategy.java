/*
 * Enumerates the two lock strategies, UNAVAILABLE and LEVEL.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.types;

public enum LockStrategy {
	UNAVAILABLE,
	LEVEL,
}
