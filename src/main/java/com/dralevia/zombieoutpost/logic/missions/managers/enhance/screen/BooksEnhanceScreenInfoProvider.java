/*
 * Adapts the books manager's enhancement buffers to the enhancement screen: both getters resolve
 * BooksManager through API on every call and return whatever buffer its enhancement manager holds
 * at that moment.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;

public class BooksEnhanceScreenInfoProvider extends AEnhanceScreenInfoProvider<Book> {

	@Override
	public Array<Book> getItems() {
		return API.get(BooksManager.class).getEnhancementManager().getEnhancedItemsBuffer();
	}

	@Override
	public Array<Integer> getItemsPreviousLevels() {
		return API.get(BooksManager.class).getEnhancementManager().getPreviousLevelsBuffer();
	}

}
