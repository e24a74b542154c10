/*
 * Badge provider for converting max-level books. The counting logic comes from the generic
 * AMaxLevelConvertNotifProvider base. This subclass only supplies the books convertor and asks
 * NotificationsManager to recompute whenever books are added, the loadout changes, or a book is
 * enhanced or converted. Its handlers ignore the event payloads and always trigger a full
 * recompute.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.events.missions.books.BookConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.convert.BooksMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AMaxLevelConvertNotifProvider;

public class BooksConvertNotifProvider extends AMaxLevelConvertNotifProvider<Book, BooksMaxLevelItemConvertor> implements EventListener {
    public BooksConvertNotifProvider() {
        // Registration is what routes the four book events below into this provider; without it,
        // the badge would only change when something else requested an update.
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    protected BooksMaxLevelItemConvertor getConvertor() {
        BooksManager booksManager = API.get(BooksManager.class);
        // Fetched from the BooksManager registered in API on each call rather than cached, so it
        // always reflects the current manager.
        return booksManager.getMaxLvlConvertor();
    }

    /**
     * Each handler passes this instance, so only this provider's state is recomputed.
     */
    @EventHandler
    public void onBooksAddedEvent(BooksAddedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onLoadoutChange(BooksLoadoutChangedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEnhance(BookEnhancedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onConvert(BookConvertedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
