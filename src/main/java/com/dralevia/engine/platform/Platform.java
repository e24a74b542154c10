/*
 * Lists the three platforms the engine distinguishes: iOS, Android, desktop.
 */
package com.dralevia.engine.platform;

public enum Platform {
	IOS, ANDROID, DESKTOP
}
