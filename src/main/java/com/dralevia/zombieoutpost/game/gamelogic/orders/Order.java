/*
 * A pooled order for one item and slot index, carrying the customer that owns it and a worth
 * multiplier that starts at 1.
 */
package com.dralevia.zombieoutpost.game.gamelogic.orders;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import lombok.Data;

@Data
public class Order implements Pool.Poolable {
	private Customer owner;
	private int itemSlotIndex;
	private String name;
	private float worthMultiplier = 1f;

	public Order() {

	}

	/**
	 * Sets only the item and the slot; owner and multiplier keep their values, and returning this
	 * allows chaining.
	 */
	public Order set (String item, int slotIndex) {
		this.itemSlotIndex = slotIndex;
		this.name = item;
		return this;
	}

	@Override
	public void reset () {
		itemSlotIndex = 0;
		name = null;
		owner = null;
		worthMultiplier = 1f;
	}

	public void setItemSlotIndex (int itemSlotIndex) {
		this.itemSlotIndex = itemSlotIndex;
	}

	public void setName (String name) {
		this.name = name;
	}

	public float getWorthMultiplier () {
		return worthMultiplier;
	}

	public void setWorthMultiplier (float worthMultiplier) {
		this.worthMultiplier = worthMultiplier;
	}
}
