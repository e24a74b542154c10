/*
 * Implements the base tile for books, pairing Book save data and BookItemData definitions with a
 * BookContainer. Progress, equip and max-level queries are delegated to BooksManager static
 * helpers. The owned book is read back from the container, so those getters need setData to have
 * stored a non-null Book first. Rarity, rarity ordinal and id come from the container's game data
 * instead, so setGameData must be called before them. A click opens BookEquipDialog for an owned
 * book, or BookInfoDialog when only the definition is known.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container;

import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.books.BookEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.books.BookInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class BooksInventoryItemContainer extends AInventoryItemContainer<Book, BookItemData, BookContainer> {

    public BooksInventoryItemContainer(int width, int height) {
        super(width, height);
    }

    @Override
    protected BookContainer constructContainer() {
        return new BookContainer();
    }

    @Override
    protected void showInfoDialogForData(final Book book) {
        DialogManager.get(BookEquipDialog.class).setData(book);
        DialogManager.show(BookEquipDialog.class);
    }

    @Override
    protected void showInfoDialogForGameData(final BookItemData data) {
        DialogManager.get(BookInfoDialog.class).setGameData(data);
        DialogManager.show(BookInfoDialog.class);
    }

    @Override
    protected Book getData() {
        return this.container.getData();
    }

    @Override
    protected ScaleProvider getScaleProvider() {
        return this.container.getScaleProvider();
    }

    @Override
    public void setGameData(BookItemData gameData) {
        // The base field feeds the click fallback, while the container's copy feeds the rarity and
        // id getters below.
        super.setGameData(gameData);
        this.container.setGameData(gameData);
    }

    @Override
    protected boolean isMaxed() {
        return BooksManager.isItemMaxed(getData());
    }

    @Override
    protected int getCurrentCount() {
        // The quantity becomes the progress numerator in the base setData.
        return getData().getQuantity();
    }

    @Override
    protected int getEnhancementCost() {
        return BooksManager.getEnhanceCost(getData());
    }

    @Override
    protected int getConvertCost() {
        // The convert cost takes no argument, so it is the same for every book.
        return BooksManager.getConvertCost();
    }

    @Override
    protected boolean isEquipped() {
        return BooksManager.isEquipped(getData());
    }

    @Override
    protected RarityStyle getRarityStyle() {
        return this.container.getGameData().getRarity().getStyle();
    }

    @Override
    public int getLevel() {
        final Book item = getData();

        return item.getLevel();
    }

    @Override
    public int getRarityOrdinal() {
        // Exposes the rarity's enum position through HasRarity.
        final BookItemData book = this.container.getGameData();

        return book.getRarity().ordinal();
    }

    @Override
    public String getId() {
        // A book's id is its definition's name.
        return this.container.getGameData().getName();
    }
}
