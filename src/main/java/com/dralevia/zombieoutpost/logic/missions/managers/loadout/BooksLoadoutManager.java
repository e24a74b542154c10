package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.events.missions.books.BookEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.equip.UniversalQuicEquipStrategies;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Books are stored in loadout slots by name. getItemData and getSlotData convert between the two.
 */
public class BooksLoadoutManager extends ALoadoutManager<Book, String> {
    private static final Logger log = LoggerFactory.getLogger(BooksLoadoutManager.class);

    /**
     * Equip a book to a specific slot in the current loadout. If the book is not in the
     * inventory, it will not be equipped and a warning will be logged.
     *
     * @param itemData The book to equip.
     * @param slot     The slot to equip the book to.
     */
    @Override
    public void equip(Book itemData, int slot) {
        // The check comes before super, so a missing book causes no save, no event and no remote
        // update.
        if (!BooksManager.hasItem(itemData.getName())) {
            log.warn("item {} is not in the inventory, hence can not be equipped", itemData.getName());
            return;
        }
        super.equip(itemData, slot);
        // The remote copy is refreshed only after the local save and the event.
        RemoteSaveDataManager.updateUserBooks();
    }

    /**
     * Unequip a book from the current loadout. If the book is not in the inventory, it will
     * not be unequipped and a warning will be logged.
     *
     * @param itemData The book to unequip.
     */
    @Override
    public void unequip(Book itemData) {
        if (!BooksManager.hasItem(itemData.getName())) {
            log.warn("Item {} is not in the inventory, hence can not be unequipped", itemData.getName());
            return;
        }
        super.unequip(itemData);
        RemoteSaveDataManager.updateUserBooks();
    }

    /**
     * Get all the book loadouts.
     *
     * @return A collection of all the book loadouts.
     */
    @Override
    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return BooksManager.getSaveData().getLoadouts();
    }

    /**
     * Suggest a selection of books for quick equip based on the best rarity and level.
     *
     * @return An array of suggested books for quick equip.
     */
    @Override
    public Array<Book> getQuickEquipSuggestion() {
        Array<Book> suggestion = new Array<>();
        int unlockedSlotsAmount = getUnlockedSlotsAmount();
        // N is the unlocked slot count, so the suggestion never has more books than there are
        // unlocked slots.
        UniversalQuicEquipStrategies.pickTopN(getInventory(), unlockedSlotsAmount, suggestion);

        return suggestion;
    }

    /**
     * Get the inventory of available books.
     *
     * @return An array containing the available books in the inventory.
     */
    @Override
    public Array<Book> getInventory() {
        return BooksManager.getSaveData().getInventory();
    }

    /**
     * Check if a slot is locked based on the total number of draws the player has made.
     *
     * @param slot The slot index.
     * @return true if the slot is locked, false otherwise.
     */
    @Override
    public boolean isSlotLocked(int slot) {
        // For example, if a slot needs 10 draws, it is locked at 9 total draws and unlocked at 10.
        int drawsRequiredToUnlockSlot = BooksManager.getDrawsRequiredToUnlockSlot(slot);
        return BooksManager.getTotalDrawsAmount() < drawsRequiredToUnlockSlot;
    }

    /**
     * Retrieve the book item data for a given book name.
     *
     * @param slotData The name of the book to get the data for.
     * @return The book item data.
     */
    @Override
    public Book getItemData(String slotData) {
        // The inverse of getSlotData: a stored name is resolved back to the book through
        // BooksManager.
        return BooksManager.getItem(slotData);
    }

    /**
     * Get the slot data (book name) for a given book.
     *
     * @param itemData The book to get the slot data for.
     * @return The book name as string slot data.
     */
    @Override
    public String getSlotData(Book itemData) {
        return itemData.getName();
    }

    /**
     * Fire an event when a book is equipped to a slot.
     *
     * @param item The book that was equipped.
     * @param slot The slot that the book was equipped to.
     */
    @Override
    public void fireEquippedEvent(Book item, int slot) {
        // The event is taken from EventModule's free events instead of being constructed.
        BookEquippedEvent bookEquippedEvent = API.get(EventModule.class).obtainFreeEvent(BookEquippedEvent.class);
        bookEquippedEvent.setItem(item);
        bookEquippedEvent.setSlot(slot);
        API.get(EventModule.class).fireEvent(bookEquippedEvent);
    }

    /**
     * Fire an event when a book is unequipped from a slot.
     *
     * @param item The book that was unequipped.
     * @param slot The slot that the book was unequipped from.
     */
    @Override
    public void fireUnequippedEvent(Book item, int slot) {
        BookUnequippedEvent bookUnequippedEvent = API.get(EventModule.class).obtainFreeEvent(BookUnequippedEvent.class);
        bookUnequippedEvent.setItem(item);
        API.get(EventModule.class).fireEvent(bookUnequippedEvent);
    }

    /**
     * Fire an event when the book loadout changes.
     *
     * @param slot The index of the new loadout.
     */
    @Override
    public void fireLoadoutChangedEvent(int slot) {
        // Switching loadouts also refreshes the remote copy of the player's books.
        BooksLoadoutChangedEvent.fire(slot);
        RemoteSaveDataManager.updateUserBooks();
    }

    /**
     * Fire an event when a book loadout's title has been changed.
     *
     * @param slot The index of the loadout whose title has changed.
     */
    @Override
    public void fireLoadoutTitleChangedEvent(int slot) {
        BooksLoadoutTitleChangedEvent.fire(slot);
    }

    /**
     * Gets the maximum number of slots available for equipping books.
     *
     * @return The maximum number of slots.
     */
    @Override
    public int getMaxSlots() {
        // A negative configured maximum is clamped to 0. Slot loops then never run, and no slot
        // counts as unlocked.
        return Math.max(0, BooksManager.getConfig().getMaxEquip());
    }
}
