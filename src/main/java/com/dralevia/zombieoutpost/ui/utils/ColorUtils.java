/*
 * Colour helpers for UI code: copying colour channels, choosing a display colour per rarity, and
 * detecting six-digit hex colour codes in text.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;

public class ColorUtils {

	public static void copyColor(Color from, Color to) {
		to.r = from.r;
		to.g = from.g;
		to.b = from.b;
		to.a = from.a;
	}

	/**
	 * Uses equals on the argument, so a null rarity throws. Any rarity besides the four listed
	 * returns null, and each call builds a new Color.
	 */
	public static Color getColorForRarity(PeacefulRarity rarity) {
		if (rarity.equals(PeacefulRarity.COMMON)) {
			return Color.valueOf("#9b928b");
		} else if (rarity.equals(PeacefulRarity.RARE)) {
			return Color.valueOf("#5f98c3");
		} else if (rarity.equals(PeacefulRarity.EPIC)) {
			return Color.valueOf("#b792c9");
		} else if (rarity.equals(PeacefulRarity.LEGENDARY)) {
			return Color.valueOf("#e5ad4b");
		}
		return null;
	}

	public static boolean textHasColor(String text) {
		// Regular expression to match any text containing a color in the format #xxxxxx
		String colorPattern = ".*#[0-9A-Fa-f]{6}.*";
		// The whole string must match. A '#' followed by six hex digits anywhere makes it true, so
		// "a #e5ad4b b" is true and "#12345" is false. Null returns false.
		return text != null && text.matches(colorPattern);
	}
}
