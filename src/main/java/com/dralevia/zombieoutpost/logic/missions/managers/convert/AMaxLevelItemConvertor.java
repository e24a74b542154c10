/*
 * Converts surplus copies of maxed items into newly drawn items one rarity higher. An item
 * qualifies while it is maxed, its rarity is not the last, and its quantity is at least the
 * convert amount, which is also the cost of each conversion. convert pays for and grants one draw
 * at once. convertAll pays for every possible conversion across the inventory, tallies the draws,
 * and then grants them in bulk. Both report their draws to onConvertComplete as first-draw order
 * plus counts, which are built in shared temporary buffers.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.convert;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;

/**
 * Generic “max level → convert” logic.
 *
 * @param <I> Item type (must be HasRarity & HasQuantity)
 * @param <D> Item data / reward type used by drop screens and draws
 */
public abstract class AMaxLevelItemConvertor<I extends HasRarity & HasQuantity, D> {
	/**
	 * These are reusable buffers, cleared at the start of each conversion so results never carry
	 * over between calls. The reward order and counts are handed straight to onConvertComplete.
	 */
	private final Array<I> tmpConvertAllArray = new Array<>();
	private final Array<I> tmpConvertedItems = new Array<>();
	private final Array<D> tmpConvertedRewardOrder = new Array<>();
	private final ObjectIntMap<D> tmpConvertedRewards = new ObjectIntMap<>();


	/**
	 * Performs one conversion. The tallies are cleared first so the callback sees only this draw,
	 * and the reward is added at once through the single-item addItem rather than the bulk grant.
	 */
	public void convert(I rarity) {

		if(!canConvert(rarity)) return;

		tmpConvertedRewardOrder.clear();
		tmpConvertedRewards.clear();

		int need = getConvertAmount();

		// payment
		rarity.setQuantity(rarity.getQuantity() - need);

		// reward
		D data = drawFromRarity(rarity.getRarityOrdinal() + 1);
		addItem(data);

		addConvertedReward(data);

		fireConvertedEvent(rarity);

		onConvertComplete(tmpConvertedRewardOrder, tmpConvertedRewards);
	}


	/**
	 * Repeats single conversions while the item still qualifies, so onConvertComplete runs once
	 * per conversion. With quantity 7 and a convert amount of 3, it converts twice and leaves 1.
	 * The loop ends because each pass lowers the quantity by a positive amount.
	 */
	public void convertFully(I rarity) {
		while(canConvert(rarity)) {
			convert(rarity);
		}
	}

	/**
	 * A convert amount of zero or less disqualifies every item, which keeps convertFully from
	 * looping forever.
	 */
	private boolean canConvert(I rarity) {
		int need = getConvertAmount();
		if(need <= 0) return false;

		boolean enough = rarity.getQuantity() >= need;
		boolean nextExists = !DrawRarity.fromNumber(rarity.getRarityOrdinal()).isLastRarity();
		boolean maxed = isItemMaxed(rarity);

		return enough && nextExists && maxed;
	}

	public boolean canConvertAny() {
		Iterable<I> items = getItems();
		for(I item : items) {
			if(canConvert(item)) return true;
		}
		return false;
	}

	/**
	 * Snapshots the inventory into a temporary array so the pass works on a fixed list.
	 */
	public void convertAll() {
		tmpConvertAllArray.clear();
		tmpConvertedItems.clear();
		tmpConvertedRewardOrder.clear();
		tmpConvertedRewards.clear();

		Iterable<I> items = getItems();
		for(I item : items) {
			tmpConvertAllArray.add(item);
		}

		// When the convert amount is not positive, this returns after the snapshot without firing
		// any callbacks.
		int need = getConvertAmount();
		if(need <= 0) return;

		boolean anyConverted = false;
		for(I rarity : tmpConvertAllArray) {
			if(rarity == null) continue;
			if(!isItemMaxed(rarity)) continue;
			if(DrawRarity.fromNumber(rarity.getRarityOrdinal()).isLastRarity()) continue;

			// Pays for every whole conversion at once. For example, quantity 10 with an amount of
			// 3 gives three draws and leaves 1. Null draws are not tallied.
			int times = rarity.getQuantity() / need;
			if(times <= 0) continue;

			rarity.setQuantity(rarity.getQuantity() - times * need);
			int nextOrdinal = rarity.getRarityOrdinal() + 1;
			for(int i = 0; i < times; i++) {
				D data = drawFromRarity(nextOrdinal);
				if(data != null) {
					addConvertedReward(data);
				}
			}

			tmpConvertedItems.add(rarity);
			anyConverted = true;
		}

		// If nothing converted, no rewards, events or callbacks occur. Otherwise rewards are
		// granted before the converted events fire. onConvertComplete then receives the combined
		// tallies for all items, and onConvertAllComplete follows.
		if(!anyConverted) return;

		grantConvertedRewards(tmpConvertedRewards);

		fireConvertedEvents(tmpConvertedItems);
		onConvertComplete(tmpConvertedRewardOrder, tmpConvertedRewards);
		onConvertAllComplete();
	}

	/**
	 * Counts a draw and adds each reward type to the order list the first time it appears. For
	 * example, draws A, B, A give the order [A, B] with A=2 and B=1.
	 */
	private void addConvertedReward(D data) {
		if(data == null) return;
		int current = tmpConvertedRewards.get(data, 0);
		if(current == 0) {
			tmpConvertedRewardOrder.add(data);
		}
		tmpConvertedRewards.put(data, current + 1);
	}

	/**
	 * Grants each tallied reward type once with its total count and skips null keys and
	 * non-positive counts.
	 */
	protected void grantConvertedRewards(ObjectIntMap<D> rewards) {
		if(rewards == null) return;
		if(rewards.size == 0) return;

		ObjectIntMap.Entries<D> entries = rewards.entries();
		while(entries.hasNext) {
			ObjectIntMap.Entry<D> entry = entries.next();
			D data = entry.key;
			int count = entry.value;
			if(data == null || count <= 0) continue;
			addItem(data, count);
		}
	}

	/**
	 * The default bulk grant repeats the single-item add count times. Subclasses may override it
	 * to add the whole count in one step.
	 */
	protected void addItem(D data, int count) {
		for(int i = 0; i < count; i++) {
			addItem(data);
		}
	}

	protected void fireConvertedEvents(Array<I> items) {
		if(items == null) return;
		if(items.isEmpty()) return;
		for(I item : items) {
			fireConvertedEvent(item);
		}
	}

	/**
	 * Callback after convertAll finishes.
	 */
	protected void onConvertAllComplete() {
	}

	/**
	 * Callback after convert finishes.
	 *
	 * @param rewardsInOrder Reward data types in first-draw order. (May be empty.)
	 * @param rewards        Aggregated rewards; key=reward data type, value=amount. (May be empty.)
	 */
	protected void onConvertComplete(Array<D> rewardsInOrder, ObjectIntMap<D> rewards) {
	}

	public abstract int getConvertAmount();

	/**
	 * Receives the current rarity ordinal plus one.
	 */
	protected abstract D drawFromRarity(int nextRarity);
	protected abstract void addItem(D data);
	protected abstract Iterable<I> getItems();
	protected abstract boolean isItemMaxed(I item);

	protected abstract void fireConvertedEvent(I item);
}
