/*
 * Plain mutable holder that pairs a booster with an item level and a maximum item level; setters
 * store values without any range or null checks.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.dralevia.zombieoutpost.logic.IBoosterInfoProvider;

public class BoostContext {

	private IBoosterInfoProvider booster;
	private int itemLevel;
	private int maxItemLevel;

	public void setBooster (IBoosterInfoProvider booster) {
		this.booster = booster;
	}

	public void setItemLevel (int itemLevel) {
		this.itemLevel = itemLevel;
	}

	public void setMaxItemLevel(int maxItemLevel) {
		this.maxItemLevel = maxItemLevel;
	}

	public IBoosterInfoProvider getBooster () {
		return booster;
	}

	public int getItemLevel () {
		return itemLevel;
	}

    public int getMaxItemLevel() {
        return maxItemLevel;
    }
}
