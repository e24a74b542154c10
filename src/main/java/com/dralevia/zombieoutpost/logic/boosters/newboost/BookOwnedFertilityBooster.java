/*
 * Fertility bonus for an owned book: the value comes from the book's rarity and its saved level,
 * through the books manager's owned fertility table. setBookItemData must be called before any
 * value or description method, since all of them read the book data. Unlike the profit variant,
 * execute has no navigation check, so it adds its value in every state.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.IScalableBooster;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;

public class BookOwnedFertilityBooster extends TradeBoost implements IScalableBooster {
	private BookItemData bookItemData;

	public void setBookItemData(BookItemData bookItemData) {
		this.bookItemData = bookItemData;
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		float value = getValue();
		reporter.addValue(GameParams.FERTILITY.get(), value);
	}

	@Override
	public float getValue() {

		// The save is read on each call, so the value follows the book's current level.
		SaveData saveData = API.get(SaveData.class);

		BooksSaveData booksSaveData = saveData.get().getMissionsData().getBooksSaveData();

		// A book missing from the save, or a null entry under its name, gives 0, so an unowned
		// book adds nothing to fertility.
		if (!booksSaveData.hasItem(bookItemData.getName())) return 0;

		Book bookItem = booksSaveData.getItem(bookItemData.getName());

		if (bookItem == null) return 0;

		return getValueForLevel(bookItem.getLevel());
	}

	@Override
	public float getValueForLevel(int level) {
		// The level is passed straight to the books manager together with the rarity; no clamping
		// happens here.
		return BooksManager.getOwnedFertilityBonus(bookItemData.getRarity(), level);
	}

	@Override
	public float getMaxValue() {
		return BooksManager.getOwnedFertilityBonus(bookItemData.getRarity(), BooksManager.getMaxLevel());
	}

	@Override
	public CharSequence getDescription(int targetLevel) {
		Localization localization = API.get(Localization.class);
		return localization.format(I18NKeys.FERTILITY_PERCENT.getKey(), MiscUtils.formatPercent(getValueForLevel(targetLevel)));
	}

}
