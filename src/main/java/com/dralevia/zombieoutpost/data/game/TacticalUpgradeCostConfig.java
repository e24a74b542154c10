/*
 * Holds one int array per rarity tier (common, rare, epic and legendary), exposed through plain
 * getters with no assignment in this class.
 */
package com.dralevia.zombieoutpost.data.game;

public class TacticalUpgradeCostConfig {

	private int[] common;
	private int[] rare;
	private int[] epic;
	private int[] legendary;

	public int[] getCommon() {
		return common;
	}

	public int[] getRare() {
		return rare;
	}

	public int[] getEpic() {
		return epic;
	}

	public int[] getLegendary() {
		return legendary;
	}
}
