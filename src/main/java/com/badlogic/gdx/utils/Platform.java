/*
 * Declares a fixed set of three platform values: Desktop, Android, IOS.
 */
package com.badlogic.gdx.utils;

public enum Platform {
    Desktop, Android, IOS;
}
