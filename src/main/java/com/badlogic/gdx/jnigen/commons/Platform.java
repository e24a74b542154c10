package com.badlogic.gdx.jnigen.commons;

/** Enumeration of supported platforms. */
public enum Platform {
	/**
	 * Inserting a constant before an existing one shifts that constant's ordinal() value.
	 */
	Desktop,
	Android,
	IOS
}
