/*
 * Wraps an integer rarity number that packs a rarity category and a star count, two numbers per
 * category. Numbers 0 to 7 give categories 0 to 3 (COMMON, RARE, EPIC, LEGENDARY), and any number
 * from 8 up gives EXOTIC. The star count is the number's parity plus one. Equality and hashing use
 * the raw number, while equalsRarity compares categories only.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.dralevia.engine.data.Rarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class MRarity {

	public static final int MAX_RARITY = 10;
	private int rarityNumber;

	public int getRarityNumber() {
		return rarityNumber;
	}

	public void setRarityNumber(int rarityNumber) {
		this.rarityNumber = rarityNumber;
	}

	public MRarity() { }

	public MRarity(int rarityNumber) {
		this.rarityNumber = rarityNumber;
	}

	public static MRarity from(int rarityNumber) {
		return new MRarity(rarityNumber);
	}

	public static MRarity from(Rarity rarity) {
		// Takes the lower, one-star number of the pair, so ordinal 2 gives number 4.
		return new MRarity(rarity.ordinal() * 2);
	}

	public Rarity getRarity() {
		int rarityCategoryNumber = getRarityCategoryNumber();
		if (rarityCategoryNumber == 0) {
			return Rarity.COMMON;
		} else if (rarityCategoryNumber == 1) {
			return Rarity.RARE;
		} else if (rarityCategoryNumber == 2) {
			return Rarity.EPIC;
		} else if (rarityCategoryNumber == 3) {
			return Rarity.LEGENDARY;
		}
		return Rarity.EXOTIC;
	}

	public String getTitle() {
		return getTitle(this);
	}

	public static String getTitle(MRarity rarity) {
		int rarityCategoryNumber = rarity.getRarityCategoryNumber();
		if (rarityCategoryNumber == 0) {
			return I18NKeys.RARITY_COMMON.getKey();
		} else if (rarityCategoryNumber == 1) {
			return I18NKeys.RARITY_RARE.getKey();
		} else if (rarityCategoryNumber == 2) {
			return I18NKeys.RARITY_EPIC.getKey();
		} else if (rarityCategoryNumber == 3) {
			return I18NKeys.RARITY_LEGENDARY.getKey();
		}
		return I18NKeys.RARITY_EXOTIC.getKey();
	}

	public static int getMinRarityNumberForRarity(Rarity rarity) {
		return rarity.ordinal() * 2;
	}

	public static String getTitle(Rarity rarity) {
		switch (rarity) {
			case COMMON:
				return I18NKeys.RARITY_COMMON.getKey();
			case RARE:
				return I18NKeys.RARITY_RARE.getKey();
			case EPIC:
				return I18NKeys.RARITY_EPIC.getKey();
			case LEGENDARY:
				return I18NKeys.RARITY_LEGENDARY.getKey();
			case EXOTIC:
			default:
				return I18NKeys.RARITY_EXOTIC.getKey();
		}
	}

	/**
	 * For example, 5 gives category 2 (EPIC) and getStars returns 2, so getRarityWithStars returns
	 * EPIC2; 9 and 10 both give category 4.
	 */
	public int getRarityCategoryNumber() {
		if (rarityNumber >= 8) return 4;

		return rarityNumber / 2;
	}

	public int getStars() {
		return rarityNumber % 2 + 1;
	}

	@Override
	public boolean equals(Object obj) {
		return ((MRarity)obj).rarityNumber == rarityNumber;
	}

	public boolean equalsRarity(MRarity other) {
		// Numbers 4 and 5 are equal here but not under equals.
		return getRarity() == other.getRarity();
	}

	@Override
	public int hashCode() {
		return rarityNumber;
	}

	public String getRarityWithStars() {
		return getRarity().name() + getStars();
	}
}
