/*
 * Counts purchases per offer id; unknown ids read as 0, and increment adds one, so a first
 * purchase stores 1.
 */
package com.dralevia.zombieoutpost.data.arena.shop;

import com.badlogic.gdx.utils.ObjectIntMap;

public class ArenaShopSaveData {

	private final ObjectIntMap<String> idPurchaseAmountMap = new ObjectIntMap<>();

	public int getPurchasedAmount (String offerId) {
		return idPurchaseAmountMap.get(offerId, 0);
	}

	public void increment (String offerId) {
		idPurchaseAmountMap.getAndIncrement(offerId, 0, 1);
	}
}
