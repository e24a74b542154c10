/*
 * Keeps saved usage and cooldown state for each cost, keyed by cost id. getCostSaveState creates
 * an empty CostSaveState on first lookup, so callers never receive null. Each state keeps
 * per-sub-cost use counts, cooldown start times and cooldown flags in IntMaps keyed by sub-cost
 * index, plus cooldown fields for the whole cost. Getters return 0 or false for any index that was
 * never set.
 */
package com.dralevia.engine.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

public class CostSaveStates {

	private ObjectMap<String, CostSaveState> states = new ObjectMap<>();

	/**
	 * Looking up an unknown id stores a new empty state, so later calls with the same id return
	 * that same object.
	 */
	public CostSaveState getCostSaveState(String id) {
		if(!states.containsKey(id)) {
			states.put(id, new CostSaveState());
		}

		return states.get(id);
	}

	public static class CostSaveState {

		/**
		 * Maps sub-cost index to its use count; getUsedCount sums these values.
		 */
		private IntMap<Integer> usageMap = new IntMap<>();
		private IntMap<Long> subcostCooldownMap = new IntMap<>();
		private IntMap<Boolean> subcostInCooldownMap = new IntMap<>();

		private long timeWentIntoCooldown = 0;
		private long lastKnownUsageTime = 0;
		private int cooldownTime = 0;
		private boolean isInCooldown = false;

		public boolean isInCooldown() {
			return isInCooldown;
		}

		public void setInCooldown(boolean isInCooldown) {
			this.isInCooldown = isInCooldown;
		}

		public boolean isSubcostInCooldown(int index) {
			return subcostInCooldownMap.containsKey(index) ? subcostInCooldownMap.get(index) : false;
		}

		public long getTimeSubcostWentIntoCooldown(int index) {
			return subcostCooldownMap.containsKey(index) ? subcostCooldownMap.get(index) : 0;
		}

		/**
		 * Recording a start time also marks the sub-cost as in cooldown. Only setSubcostInCooldown
		 * clears that flag.
		 */
		public void setTimeSubcostWentIntoCooldown(int index, long time) {
			subcostCooldownMap.put(index, time);
			subcostInCooldownMap.put(index, true);
		}

		public long getTimeWentIntoCooldown() {
			return timeWentIntoCooldown;
		}

		public void setTimeWentIntoCooldown(long timeWentIntoCooldown) {
			this.timeWentIntoCooldown = timeWentIntoCooldown;
		}

		public long getLastKnownUsageTime() {
			return lastKnownUsageTime;
		}

		public void setLastKnownUsageTime(long lastKnownUsageTime) {
			this.lastKnownUsageTime = lastKnownUsageTime;
		}

		/**
		 * The value is taken in seconds, unlike the long timestamps above.
		 */
		public void setCooldownTime(int timeInSeconds) {
			this.cooldownTime = timeInSeconds;
		}

		public int getCooldownTime() {
			return this.cooldownTime;
		}

		public int getUsedState(int no) {
			return usageMap.containsKey(no) ? usageMap.get(no) : 0;
		}

		/**
		 * Clears use counts and sub-cost start times only; the in-cooldown flags and the
		 * whole-cost fields keep their values.
		 */
		public void reset() {
			usageMap.clear();
			subcostCooldownMap.clear();
		}

		/**
		 * Adds up the use counts of all indices, e.g. index 0 used 2 times and index 1 used 3
		 * times gives 5.
		 */
		public int getUsedCount() {
			int count = 0;
			for(IntMap.Entry<Integer> element : usageMap) {
				count += element.value;
			}
			return count;
		}

		public void setUsed(int no, int used) {
			usageMap.put(no, used);
		}

		/**
		 * false removes the entry, so isSubcostInCooldown falls back to false for that index.
		 */
		public void setSubcostInCooldown(int no, boolean inCooldown) {
			if(inCooldown) {
				subcostInCooldownMap.put(no, inCooldown);
			} else {
				subcostInCooldownMap.remove(no);
			}
		}
	}
}
