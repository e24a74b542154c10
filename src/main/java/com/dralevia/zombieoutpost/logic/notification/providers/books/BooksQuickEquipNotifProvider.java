/*
 * Badge provider for quick-equipping books. The AQuickEquipNotificationProvider base does the
 * work. This subclass supplies the books inventory from save data and the books loadout manager.
 * It triggers a NotificationsManager recompute on equip, unequip, loadout change, books added and
 * book enhanced. Unlike the convert and enhance providers, it has no handler for
 * BookConvertedEvent, so a conversion alone does not refresh this badge.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.books;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.BooksLoadoutManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AQuickEquipNotificationProvider;

public class BooksQuickEquipNotifProvider extends AQuickEquipNotificationProvider<BooksLoadoutManager, Book> implements EventListener {
    public BooksQuickEquipNotifProvider() {
        // Registers for the five book events handled below.
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    protected Array<Book> getInventory() {
        // The inventory is taken from the static books save data on each call.
        return BooksManager.getSaveData().getInventory();
    }

    @Override
    protected BooksLoadoutManager getLoadoutManager() {
        BooksManager cardsManager = API.get(BooksManager.class);
        // The loadout manager is obtained fresh from the registered BooksManager on each call.
        return cardsManager.getLoadoutManager();
    }

    @EventHandler
    public void onEquip(BookEquippedEvent event) {
        // Equipping or unequipping changes which inventory books could still be quick-equipped, so
        // both events refresh the badge.
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onUnEquip(BookUnequippedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onLoadoutChange(BooksLoadoutChangedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onBooksAddedEvent(BooksAddedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEnhance(BookEnhancedEvent event) {
        // An enhanced book may now be a better pick than an equipped one, so enhancement also
        // refreshes this badge.
        NotificationsManager.updateNotificationState(this);
    }
}
