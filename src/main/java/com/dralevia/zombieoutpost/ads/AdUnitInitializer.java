/*
 * Registers fourteen ad placements by name with the engine's AdUnits registry in one static call
 * that keeps no state. Each placement gets one of three AdMob unit id strings plus shared app and
 * unit id strings. BOOST, UPGRADE and IMMEDIATE_UPDATE share the first unit id, SCAVENGER and
 * FREE_CHEST share the second, and the rest use the third.
 */
package com.dralevia.zombieoutpost.ads;

import com.dralevia.engine.ads.AdUnits;

public class AdUnitInitializer {

	public static void initialize() {
		AdUnits.registerAdUnit("BOOST", "ADMOB_AD_UNIT_ID_1", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		AdUnits.registerAdUnit("SCAVENGER", "ADMOB_AD_UNIT_ID_2", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");

		AdUnits.registerAdUnit("FREE_CHEST", "ADMOB_AD_UNIT_ID_2", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");


		AdUnits.registerAdUnit("UPGRADE", "ADMOB_AD_UNIT_ID_1", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");


		AdUnits.registerAdUnit("IMMEDIATE_UPDATE", "ADMOB_AD_UNIT_ID_1", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");

		AdUnits.registerAdUnit("DOUBLE_OFFLINE", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		AdUnits.registerAdUnit("SPINNER", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		AdUnits.registerAdUnit("SKIP_BOSS_COOLDOWN", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		AdUnits.registerAdUnit("KILL_ZOMBIE_DIALOG", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		AdUnits.registerAdUnit("ZOMBIE_PASS_CAP", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		AdUnits.registerAdUnit("TACTICAL_AD", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		AdUnits.registerAdUnit("UC_AD", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
		// FORCED_AD alone uses the C and D id strings and the six-argument overload with a
		// trailing true; every other placement uses the five-argument form.
		AdUnits.registerAdUnit("FORCED_AD", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_C",
				"ADMOB_APP_ID", "AD_UNIT_ID_D", true);

		AdUnits.registerAdUnit("DEFAULT", "ADMOB_AD_UNIT_ID_3", "AD_UNIT_ID_A",
				"ADMOB_APP_ID", "AD_UNIT_ID_B");
	}
}
