package com.dralevia.zombieoutpost.logic.missions.managers.equip;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;

import java.util.Comparator;

/**
 * Shared top-N picking used to build quick-equip suggestions for different item types.
 */
public class UniversalQuicEquipStrategies {

	/**
	 * Select the top N items from the inventory based on rarity and level.
	 * <p> Be mindful of calling this method, as it copies and sorts the whole inventory. It's not suited to be called
	 * every frame.
	 *
	 * @param inventory inventory to select items from
	 * @param N         maximum number of items to select
	 * @param out       cleared and filled with the selected top N items
	 */

	public static <T extends HasRarity & HasLevel> void pickTopN(Iterable<T> inventory, int N, Array<T> out) {
		out.clear();
		for (T item : inventory) {
			// Null entries are dropped, so the sort and the result never contain null.
			if (item != null) {
				out.add(item);
			}
		}

		out.sort((a, b) -> {
			// b is compared before a so that order is descending: higher rarity first, then higher
			// level within the same rarity.
			int rarityComparator = Integer.compare(b.getRarityOrdinal(), a.getRarityOrdinal());
			if (rarityComparator != 0) {
				return rarityComparator;
			}
			return Integer.compare(b.getLevel(), a.getLevel());
		});

		// keep only the highest rarity and level ones
		if (N < out.size) {
			out.truncate(N);
		}
	}

	/**
	 * Select the top N items from the inventory based on the provided comparator.
	 *
	 * @param inventory       inventory to select items from
	 * @param itemsComparator comparator to sort items
	 * @param N               maximum number of items to select
	 * @param out             cleared and filled with the selected top N items
	 */
	public static <T extends HasRarity & HasLevel> void pickTopN(Iterable<T> inventory,
			Comparator<T> itemsComparator, int N, Array<T> out) {
		out.clear();
		for (T item : inventory) {
			if (item != null) {
				out.add(item);
			}
		}

		// The comparator alone decides which N items survive; it never sees null items because
		// they are filtered out above.
		out.sort(itemsComparator);

		// keep only the first N items in comparator order
		if (N < out.size) {
			out.truncate(N);
		}
	}
}
