/*
 * Item booster carrying an allWorkers flag, which stays false unless a subclass sets it.
 */
package com.dralevia.zombieoutpost.logic.boosters;

public abstract class AWorkerBooster extends AItemBooster {
	protected boolean allWorkers = false;
	
	public boolean isAllWorkers () {
		return allWorkers;
	}
}
