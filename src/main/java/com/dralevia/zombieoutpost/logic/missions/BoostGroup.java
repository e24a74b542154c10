/*
 * Boost categories, each holding a localization key; the equipped and owned variants of drones,
 * pets and tacticals use the same key, so they show the same label.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.dralevia.zombieoutpost.localization.I18NKeys;

public enum BoostGroup {
	DRONES_EQUIPPED(I18NKeys.DRONES.getKey()),
	DRONES_OWNED(I18NKeys.DRONES.getKey()),
	PETS_OWNED(I18NKeys.PETS.getKey()),
	PETS_EQUIPPED(I18NKeys.PETS.getKey()),
	TACTICALS_OWNED(I18NKeys.TACTICALS.getKey()),
	TACTICALS_EQUIPPED(I18NKeys.TACTICALS.getKey()),
	HERBS_EQUIPPED(I18NKeys.HERBS.getKey()),
	BOOKS_EQUIPPED(I18NKeys.BOOKS.getKey()),

	CHARACTERS_OWNED(I18NKeys.OWNED_CHARACTERS.getKey()),
	SPECIALIZATION(I18NKeys.SPECIALIZATION.getKey()),

	;

	final String key;

	BoostGroup(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

}
