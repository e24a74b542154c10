/*
 * Named palette of the game's UI colors, plus helpers that map item rarities to border, background
 * and text tones and that turn a color into an inline text color tag. Each constant wraps one
 * Color parsed from a hex string when the enum loads. The nested RarityStyle class is the rarity
 * lookup: its overloads accept the engine's rarity, the mission rarity or the peaceful rarity,
 * convert the last two to the engine type and then choose a constant through one shared switch.
 * getText builds its tag on a pooled CharArray that it returns to the pool before returning.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.data.Rarity;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;

public enum ColorLibrary {

	/**
	 * Color.valueOf reads RRGGBB or RRGGBBAA with or without a leading '#'; six digits give a
	 * fully opaque color, eight digits carry their own alpha.
	 */
	WHITE(Color.valueOf("#f4e7de")),
	PINKY_LIGHT(Color.valueOf("#ffedf2")),
	PEACH_LIGHT(Color.valueOf("#fbebd6")),
	PEACH_SOFT(Color.valueOf("#eadcd3")),
	BONE(Color.valueOf("#E9D4BF")),
	PEACH_MID(Color.valueOf("#f19d6c")),
	PEACH_DARK(Color.valueOf("#844726aa")),


	// grays
	BRIGHT_GRAY(Color.valueOf("#e9e9e9")),
	/**
	 * Entries without the '#' prefix parse the same way as those with it.
	 */
	TEA(Color.valueOf("c2b8b0")),
	GALLERY(Color.valueOf("#E5DACF")),
	DUST_STORM(Color.valueOf("e3d0c3")),
	TIMBERWOLF(Color.valueOf("dfd7d0")),
	LIGHT_GRAY(Color.valueOf("#ddd1c7")),
	GRAY(Color.valueOf("#c2b8b0")),
	BLACK_SHADOWS(Color.valueOf("#c1b8b0")),
	CLOUDY(Color.valueOf("#b0a69d")),
	PALE_SILVER(Color.valueOf("#d0c0b4")),
	SONIC_SILVER(Color.valueOf("#777777")),
	DEL_RIO(Color.valueOf("#B49F8C")),
	SILVER_CHALICE(Color.valueOf("#acacac")),
	PHILIPPINE_GRAY(Color.valueOf("#8d8d8d")),
	OLD_SILVER(Color.valueOf("#838484")),
	AMERICANO(Color.valueOf("#7E7A77")),
	GRAY_MID(Color.valueOf("#847b73")),
	GRAYISH_ORANGE(Color.valueOf("cbc8c5")),
	ROCKET_METALIC(Color.valueOf("#8d817b")),
	IRONSIDE_GRAY(Color.valueOf("#716D65")),
	GRANITE_GRAY(Color.valueOf("69605b")),
	BRUTAL_GRAY(Color.valueOf("534e49")),
	DAVIS_GRAY(Color.valueOf("565656")),
	DARK_GRAY(Color.valueOf("#49484dff")),
	OUTER_SPACE(Color.valueOf("#454545")),


	// Mostly greens
	EMERALD_LIGHT(Color.valueOf("#7ed97b")),
	EMERALD_MID(Color.valueOf("#71c166")),
	DOLLAR_BILL(Color.valueOf("#91bd66")),
	MAY_GREEN(Color.valueOf("#519f4f")),
	FOREST_GREEN(Color.valueOf("#66ac64")),
	JAPANESE_LAUREL(Color.valueOf("#31782f")),

	AXOLOTL(Color.valueOf("#5f7b5e")),
	GRAY_ASPARAGUS(Color.valueOf("#465945")),
	GREENISH_PHILIPPINE_GRAY(Color.valueOf("#8b978b")),
	SILVER_FOIL(Color.valueOf("#aeb8ae")),


	// blue
	DARK_ELECTRIC_BLUE(Color.valueOf("#586a79")),

	COLUMBIA_BLUE(Color.valueOf("#c7e0ef")),
	BLUE_GRAY(Color.valueOf("#5f98c3")),

	CYAN_AZURE(Color.valueOf("#4d84af")),
	PICTON_BLUE(Color.valueOf("#43a6f2")),
	CELESTIAL_BLUE(Color.valueOf("#4588d0")),
	TUFTS_BLUE(Color.valueOf("#2e8bd3")),
	LOCHMARA(Color.valueOf("#2771AB")),
	BDAZZLEDB_BLUE(Color.valueOf("346097")),
	LAPIS_LAZULI(Color.valueOf("1a5e93")),
	USAFA_BLUE(Color.valueOf("#005aa0")),
	DISCORD(Color.valueOf("#5865f2")),
	DARK_GUNMETAL(Color.valueOf("#1c2127")),


	// purple
	CHARM(Color.valueOf("#c87181")),
	BRIGHT_LAVENDER(Color.valueOf("#b28DF0")),
	FRENCH_LILAC(Color.valueOf("#8563a0")),
	CHINA_ROSE(Color.valueOf("#aa4e77")),
	QUINACRIDONE_MAGENTA(Color.valueOf("#94395d")),

	// Dark browns and grayish browns
	TUFTS_GARY(Color.valueOf("#666666")),
	DORADO_LIGHT(Color.valueOf("#65605d")),
	DORADO(Color.valueOf("#6a605b")),
	WENGE(Color.valueOf("#635a54")),
	SEALSKIN(Color.valueOf("#49403d")),
	OLIVE_DRAB_CAMOUFLAGE(Color.valueOf("#5c4d40")),
	HORSES(Color.valueOf("#55462d")),
	BLACK_COFFEE(Color.valueOf("#39322e")),


	// Yellow / oranges
	NAVAJO_WHITE(Color.valueOf("#ffe49f")),
	JASMINE(Color.valueOf("#fee27d")),
	CRAYOLA(Color.valueOf("#ffce65")),
	YELLOW_RED(Color.valueOf("#f5ba3b")),
	PASTEL_ORANGE(Color.valueOf("#ffbb4b")),
	ROB_ROY(Color.valueOf("#e5ad4b")),
	SUNRAY(Color.valueOf("#e3af5b")),
	MAIZE(Color.valueOf("#ffce4b")),
	AZTEC_GOLD(Color.valueOf("#cb904d")),
	DARK_GOLDENROD(Color.valueOf("#bb7707")),
	CHINESE_BRONZE(Color.valueOf("#cc8430")),

	DEEP_SAFFRON(Color.valueOf("#f7a92e")),
	ROYAL_ORANGE(Color.valueOf("#f28d43")),
	CHOCOLATE(Color.valueOf("#ca6a1c")),
	RUDDY_BROWN(Color.valueOf("#c55720")),


	// gold
	BRONZE_GOLD(Color.valueOf("c88b26")) ,

	BASIC_BTN_STROKE(Color.valueOf("#918377")),

	//red
	RED_LIGHT(Color.valueOf("#fe3f3f")),
	PERSIAN_RED(Color.valueOf("#ba2f2f")),
	RED_DARK(Color.valueOf("#ae2525")),



	DARK_BLUE(Color.valueOf("#5d87a8")),
	DARK_BLUE_TEXT_COLOR(Color.valueOf("#2871ab")),

	LIGHT_ORANGE(Color.valueOf("#ffbb4c")),
	DARK_LIME_GREEN(Color.valueOf("#83a282")),
	DARK_GREEN_BUTTON_TEXT(Color.valueOf("#5e8b4a")),
	YELLOW_BTN_BG(Color.valueOf("#c68636")),
	YELLOW_BTN_FG(Color.valueOf("#e7af4f")),

	YELLOW_INFO_BG(Color.valueOf("#eeb151")),
	YELLOW_INFO_FG(Color.valueOf("#eebb51")),
	YELLOW_INFO_BORDER(Color.valueOf("#3f352e")),



	RARITY_COMMON_PASTEL(Color.valueOf("#b29985")),
	RARITY_RARE_PASTEL(Color.valueOf("#5f98c3")),
	RARITY_EPIC_PASTEL(Color.valueOf("#b792c9")),
	RARITY_LEGENDARY_PASTEL(Color.valueOf("#e4ae4c")),
	RARITY_EXOTIC_PASTEL(Color.valueOf("#e66060")),



	RARITY_COMMON_DARK(Color.valueOf("#69594c")),
	RARITY_RARE_DARK(Color.valueOf("#38678b")),
	RARITY_EPIC_DARK(Color.valueOf("#754d88")),
	RARITY_LEGENDARY_DARK(Color.valueOf("#e5ad4b")),

	RARITY_COMMON_TEXT(Color.valueOf("#69594c")),
	RARITY_RARE_TEXT(Color.valueOf("#38678b")),
	RARITY_EPIC_TEXT(Color.valueOf("#754d88")),
	RARITY_LEGENDARY_TEXT(Color.valueOf("#e5ad4b")),

	RARITY_COMMON_BACKGROUND(Color.valueOf("#f0d5bf")),
	RARITY_RARE_BACKGROUND(Color.valueOf("#9cd4ff")),
	RARITY_EPIC_BACKGROUND(Color.valueOf("#e8cbf6")),
	RARITY_LEGENDARY_BACKGROUND(Color.valueOf("#ffd68d")),
	RARITY_EXOTIC_BACKGROUND(Color.valueOf("#ff8d8d")),
	;

	/**
	 * Set once in the constructor; getColor hands out this same shared instance, so a caller that
	 * changes it changes the color everywhere the constant is used. Callers that need a modified
	 * color should copy it first.
	 */
	private Color color;

	ColorLibrary(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Compares by identity, so any value other than the four listed, including null, falls through
	 * to the common pastel.
	 */
	@Deprecated
	public static Color getPastelRarityColor(PeacefulRarity peacefulRarity) {
		if(peacefulRarity == PeacefulRarity.RARE) {
			return ColorLibrary.RARITY_RARE_PASTEL.getColor();
		}
		if(peacefulRarity == PeacefulRarity.EPIC) {
			return ColorLibrary.RARITY_EPIC_PASTEL.getColor();
		}
		if(peacefulRarity == PeacefulRarity.LEGENDARY) {
			return ColorLibrary.RARITY_LEGENDARY_PASTEL.getColor();
		}
		if(peacefulRarity == PeacefulRarity.EXOTIC) {
			return ColorLibrary.RARITY_EXOTIC_PASTEL.getColor();
		}

		return ColorLibrary.RARITY_COMMON_PASTEL.getColor();
	}
	/**
	 * Colors of a rarity on item tiles and labels: the dark tone for borders, the pastel one for
	 * tile backgrounds and the text tone for names.
	 */
	public static final class RarityStyle {

		/**
		 * The dark tones serve as borders; for EXOTIC, pick falls back because null is passed for
		 * that slot.
		 */
		public static Color getBorderColor(Rarity rarity) {
			return pick(rarity, RARITY_COMMON_DARK, RARITY_RARE_DARK, RARITY_EPIC_DARK, RARITY_LEGENDARY_DARK, null);
		}

		/**
		 * Mission rarities delegate through the engine rarity they hold, so the mapping lives only
		 * in pick.
		 */
		public static Color getBorderColor(MRarity rarity) {
			return getBorderColor(rarity.getRarity());
		}

		/**
		 * Peaceful rarities are converted by their rarity number before the shared lookup.
		 */
		public static Color getBorderColor(PeacefulRarity rarity) {
			return getBorderColor(toRarity(rarity));
		}

		/**
		 * Every rarity has its own pastel here, EXOTIC included, so this lookup never uses the
		 * fallback.
		 */
		public static Color getBackgroundColor(Rarity rarity) {
			return pick(rarity, RARITY_COMMON_PASTEL, RARITY_RARE_PASTEL, RARITY_EPIC_PASTEL, RARITY_LEGENDARY_PASTEL, RARITY_EXOTIC_PASTEL);
		}

		public static Color getBackgroundColor(MRarity rarity) {
			return getBackgroundColor(rarity.getRarity());
		}

		public static Color getBackgroundColor(PeacefulRarity rarity) {
			return getBackgroundColor(toRarity(rarity));
		}

		public static Color getTextColor(Rarity rarity) {
			return pick(rarity, RARITY_COMMON_TEXT, RARITY_RARE_TEXT, RARITY_EPIC_TEXT, RARITY_LEGENDARY_TEXT, null);
		}

		public static Color getTextColor(MRarity rarity) {
			return getTextColor(rarity.getRarity());
		}

		public static Color getTextColor(PeacefulRarity rarity) {
			return getTextColor(toRarity(rarity));
		}
	}

	/**
	 * Relies on Rarity.fromIndex accepting the number a peaceful rarity reports; the two types are
	 * linked only through that index.
	 */
	private static Rarity toRarity(PeacefulRarity rarity) {
		return Rarity.fromIndex(rarity.getRarityNumber());
	}

	/**
	 * The library has no dark or text tone for EXOTIC; it takes the rarity style's text color.
	 */
	private static Color pick(Rarity rarity, ColorLibrary common, ColorLibrary rare, ColorLibrary epic, ColorLibrary legendary, ColorLibrary exotic) {
		// Switching on a null rarity throws a NullPointerException, so every overload needs a
		// non-null argument. COMMON and any rarity without its own case take the common tone.
		switch (rarity) {
			case RARE:
				return rare.getColor();
			case EPIC:
				return epic.getColor();
			case LEGENDARY:
				return legendary.getColor();
			case EXOTIC:
				// Written as a fully qualified name because the nested RarityStyle class here
				// would otherwise shadow the missions one.
				return exotic != null ? exotic.getColor() : com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle.EXOTIC.getTextColor();
			default:
				return common.getColor();
		}
	}

	// Utility methods

	public static String getHex(Color color) {
		// Color.toString gives the eight-digit RRGGBBAA form, alpha included.
		return color.toString();
	}

	public static String getText(Color color) {

		// The pooled buffer may still hold text from an earlier user, so its length is reset
		// before appending.
		CharArray obj = Pools.obtain(CharArray.class);

		obj.setLength(0);

		// Produces a markup tag in the form [#RRGGBBAA] that recolors the text following it when
		// font markup is enabled.
		obj.append("[#").append(getHex(color)).append("]");

		// The String is built before the buffer goes back to the pool, so later reuse of the
		// buffer cannot change the result.
		String s = obj.toString();

		obj.setLength(0);
		Pools.free(obj);

		return s;
	}
}
