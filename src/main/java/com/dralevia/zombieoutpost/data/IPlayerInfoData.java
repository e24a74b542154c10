/*
 * Exposes a player's general, peaceful gear and military gear data.
 */
package com.dralevia.zombieoutpost.data;

public interface IPlayerInfoData {

	PlayerGeneralData getGeneralData();
	PlayerPeacefulGearData getPeacefulGearData();
	PlayerMilitaryData getMilitaryGearData();
}
