/*
 * Builds a name-to-id map from WwiseCatalogue's static long constants by reflection, recursing
 * into nested classes, and answers case-insensitive lookups by upper-casing the name. getInstance
 * builds the single instance on first use.
 */
package com.dralevia.zombieoutpost.audio;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.Locale;

public final class WwiseCatalogueUtils {

	private static WwiseCatalogueUtils wwiseCatalogueUtil = null;

	private final ObjectMap<String, Long> AUDIO_RESOURCES_MAP
		= new ObjectMap<>();

	public WwiseCatalogueUtils() throws ReflectionException {
		initResources(WwiseCatalogue.class);
	}

	// Collects static long fields of the class and its nested classes, keyed by field name
	private void initResources(Class clazz) throws ReflectionException {
		Field[] declaredFields = ClassReflection.getDeclaredFields(clazz);
		for(Field field : declaredFields) {
			// Only primitive long static fields qualify, so boxed Long or int constants are
			// skipped; a later field with the same name overwrites an earlier one.
			if(field.isStatic() && long.class.equals(field.getType())) {
				Long value = (Long) field.get(null);
				AUDIO_RESOURCES_MAP.put(field.getName(), value);
			}
		}
		Class[] classes = clazz.getDeclaredClasses();
		if(classes != null && classes.length > 0) {
			for(Class innerClass : classes) {
				initResources(innerClass);
			}
		}

	}

	public static WwiseCatalogueUtils getInstance() throws ReflectionException {
		if(wwiseCatalogueUtil == null) {
			wwiseCatalogueUtil = new WwiseCatalogueUtils();
		}
		return wwiseCatalogueUtil;
	}

	public long getAudioResourceByName(String name) {
		// The result is unboxed, so a name with no constant throws NullPointerException instead of
		// returning a default.
		return AUDIO_RESOURCES_MAP.get(name.toUpperCase(Locale.ENGLISH));
	}
}
