/*
 * Book loadout dialog that reuses the shared loadout list and supplies a book-specific row
 * controller. Construction subscribes it to the event module, so its two handlers below receive
 * book loadout events.
 */
package com.dralevia.zombieoutpost.ui.dialogs.loadout;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.BookLoadoutWidgetController;

public class BookLoadoutChangeDialog extends UniversalLoadoutChangeDialog implements EventListener {

    public BookLoadoutChangeDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected UniversalLoadoutWidgetController createController() {
        return new BookLoadoutWidgetController();
    }

    @EventHandler
    public void onLoadoutChanged(BooksLoadoutChangedEvent event) {
        // Rows are refreshed from the stored collection before the dialog closes, so the list
        // matches the saved loadouts if it is shown again without a new setData call.
        updateSets();
        hide();
    }

    @EventHandler
    public void onLoadoutTitleChanged(BooksLoadoutTitleChangedEvent event) {
        updateSets();
    }
}
