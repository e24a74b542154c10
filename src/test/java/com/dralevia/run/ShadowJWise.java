/*
 * Replaces JWise's static initializer with an empty one, so loading the class under Robolectric
 * loads no native library.
 */
package com.dralevia.run;

import com.jalrivik.jwise.JWise;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the audio engine: JWise loads the native Wwise library in its static block, and
 * there is none here. Without it, JWise's native methods answer defaults.
 */
@Implements(value = JWise.class, isInAndroidSdk = false)
public class ShadowJWise {
	@Implementation
	protected static void __staticInitializer__() {
	}
}
