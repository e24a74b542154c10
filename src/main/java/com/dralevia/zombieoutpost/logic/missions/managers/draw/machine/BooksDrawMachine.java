/*
 * Binds the generic draw machine to books: the BooksManager chest level picks the matrix column,
 * BooksManager ownership gates DROP_IF_OWNS items, and both the per-rarity item lists and the
 * rarity-by-level probability matrix come from the books config.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw.machine;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;

public class BooksDrawMachine extends ADrawMachine<BookItemData> {

	@Override
	protected int getMachineLevel() {
		return BooksManager.getChestLevel();
	}

	@Override
	protected boolean isItemOwned(BookItemData itemData) {
		return BooksManager.hasItem(itemData);
	}

	@Override
	protected Array<BookItemData> getItemsForRarity(DrawRarity rarity) {
		return BooksManager.getConfig().getRarityMap().get(rarity);
	}

	@Override
	protected float[][] getRarityMatrix() {
		return BooksManager.getConfig().getProbabilityMatrix();
	}
}
