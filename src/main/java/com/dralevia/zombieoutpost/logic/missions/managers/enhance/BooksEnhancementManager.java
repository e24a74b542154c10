/*
 * Connects the generic enhancement flow to books. Inventory, max level, milestones and costs come
 * from BooksManager, and level and quantity are written directly onto each Book. After a single
 * checked enhancement, it saves locally and pushes the user's books to the remote save. A bulk
 * enhancement that changed something does the same and then opens the books enhance screen.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen.BooksEnhanceScreenInfoProvider;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.enhance.books.BooksEnhanceScreen;

public class BooksEnhancementManager extends AEnhancementManager<Book> {

    public BooksEnhancementManager() {
        // The provider is passed to the results screen in onEnhanceAllCompleted.
        infoProvider = new BooksEnhanceScreenInfoProvider();
    }

    @Override
    protected void onSingleEnhanceCompleted(Book item) {
        // The local save runs before the remote book update.
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserBooks();
    }

    @Override
    protected void onEnhanceAllCompleted() {
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserBooks();
        // Runs only when at least one book gained a level; the screen receives the info provider
        // created in the constructor.
        CustomScreenManager.show(BooksEnhanceScreen.class).setData(infoProvider);
    }

    @Override
    public Array<Book> getInventory() {
        return BooksManager.getSaveData().getInventory();
    }

    @Override
    protected void setItemLevel(Book item, int newLevel) {
        item.setLevel(newLevel);
    }

    @Override
    protected void setQuantity(Book item, int newQuantity) {
        item.setQuantity(newQuantity);
    }

    @Override
    protected int getMaxLevel() {
        return BooksManager.getConfig().getMaxLevel();
    }

    @Override
    protected int[] getEnhanceLevelMilestones() {
        return BooksManager.getConfig().getEnhanceLevelMilestones();
    }

    @Override
    protected int[] getEnhanceCosts() {
        return BooksManager.getConfig().getEnhanceCosts();
    }

    @Override
    protected void onItemEnhanced(Book item) {
        // Fires once per level gained, so raising one book several levels in a bulk enhance emits
        // several events.
        BookEnhancedEvent.fire(item);
    }
}
