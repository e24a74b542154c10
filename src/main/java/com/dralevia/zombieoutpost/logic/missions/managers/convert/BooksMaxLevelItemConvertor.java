/*
 * Applies max-level conversion to books. BooksManager supplies the maxed check, the convert
 * amount, the inventory, and the draw machine on its API instance. A single reward goes through
 * BooksManager.addItem plus a BooksAddedEvent, while the bulk path from convertAll raises the
 * quantity on the book's save entry directly. Each completed conversion saves locally, calls
 * updateUserBooks, and shows the drop screen when anything was drawn.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.convert;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksAddedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.drop.BookConvertDropScreen;

public class BooksMaxLevelItemConvertor extends AMaxLevelItemConvertor<Book, BookItemData> {

	@Override
	protected boolean isItemMaxed(Book item) {
		return BooksManager.isItemMaxed(item);
	}

	@Override
	public int getConvertAmount() {
		return BooksManager.getConfig().getConvertAmount();
	}

	@Override
	protected BookItemData drawFromRarity(int nextRarity) {
		return API.get(BooksManager.class).getDrawMachine().drawFromRarity(DrawRarity.fromNumber(nextRarity));
	}

	@Override
	protected void addItem(BookItemData data) {
		BooksManager.addItem(data);
		API.get(EventModule.class).quickFire(BooksAddedEvent.class);
	}

	/**
	 * Finds or creates the save entry by the reward's name, adds the whole count at once, and
	 * fires one BookAddedEvent carrying that count. Unlike the single add, it fires no
	 * BooksAddedEvent.
	 */
	@Override
	protected void addItem(BookItemData data, int count) {
		if (data == null) return;
		if (count <= 0) return;

		Book book = BooksManager.getSaveData().getOrCreateItemSaveData(data.getName());
		book.setQuantity(book.getQuantity() + count);
		BookAddedEvent.fire(book, count);
	}

	@Override
	protected Iterable<Book> getItems() {
		return BooksManager.getSaveData().getInventory();
	}

	@Override
	protected void fireConvertedEvent(Book item) {
		BookConvertedEvent.fire(item);
	}

	/**
	 * Saving runs even when nothing was drawn, and in that case only the drop screen is skipped.
	 * The screen receives the grouped order and counts.
	 */
	@Override
	protected void onConvertComplete(Array<BookItemData> rewardsInOrder, ObjectIntMap<BookItemData> rewards) {
		API.get(SaveData.class).save();
		RemoteSaveDataManager.updateUserBooks();

		if (rewardsInOrder == null || rewardsInOrder.isEmpty()) return;

		CustomScreenManager.show(BookConvertDropScreen.class).setGroupedData(rewardsInOrder, rewards);
	}
}
