/*
 * Marker interface with no members, so implementing it adds no methods.
 */
package com.dralevia.engine.launcher;

public interface LauncherWrapper {
}
